package com.alvilin.client.persistence;

import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindEpvVarValueFilter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * An unversioned factory for EpvVarValue persistent objects.
 */
public class EpvVarValueFactory extends AbstractUnversionedPOFactory<POType.EpvVarValue, EpvVarValue>
{
   private static final EpvVarValueFactory instance = new EpvVarValueFactory();

   public EpvVarValue create()
   {
      return new EpvVarValue();
   }

   protected POType.EpvVarValue getPOType()
   {
      return POType.EpvVarValue;
   }


   public List<EpvVarValue> findBySnapshotAndEpvVarId( ID<POType.Snapshot> snapshotId, ID<POType.EpvVar> epvVarId )
   throws AlraNoException
   {
      return findBySnapshotAndEpvVarRef( snapshotId, Reference.getLocalReference(epvVarId) );
   }

   /**
    * Using a snapshot ID, find all the EPV Var values in that snapshot.
    * For each EPV variable, this should return a set of values set at different times for that variable.
    * To choose the current value, use {@link #getCurrentValueNoDefault(Reference, ID)} or {@link #getCurrentValue(VersioningContext, EpvVar, DependencyPath)}
    */
   public List<EpvVarValue> findBySnapshotAndEpvVarRef( ID<POType.Snapshot> snapshotId, Reference<POType.EpvVar> epvVarRef )
   throws AlraNoException
   {
      // Arguments: no cutoff, not tip, and no branch, so the snapshot alone scopes the search.
      FindEpvVarValueFilter filter = new FindEpvVarValueFilter( snapshotId, epvVarRef, null, false, null );
      return psDelegate.findByFilter( VersioningContext.none(), getPOType(), filter);
   }


    public List<EpvVarValue> findByBranchIDAndEpvVarRef( ID<POType.Branch> branchId, Reference<POType.EpvVar> epvVarRef )
   throws AlraNoException
   {
      // For the tip there is no snapshot; the branch ID with the tip flag set scopes the search.
      FindEpvVarValueFilter filter = new FindEpvVarValueFilter( null, epvVarRef, null, true, branchId );
      return psDelegate.findByFilter( VersioningContext.none(), getPOType(), filter);
   }

   /**
    * Using a snapshot ID, find the EPV Var values in that snapshot, filtered by the given cutoff date.
    */
   public List<EpvVarValue> findValuesAfterCutoffBySnapshotAndEpvVarRef( ID<POType.Snapshot> snapshotId, Reference<POType.EpvVar> epvVarRef, Date cutoff )
   throws AlraNoException
   {
      FindEpvVarValueFilter filter = new FindEpvVarValueFilter( snapshotId, epvVarRef, cutoff, false, null );
      return psDelegate.findByFilter( VersioningContext.none(), getPOType(), filter);
   }

   public static EpvVarValueFactory getInstance()
   {
      return instance;
   }

   /**
    * Sorts in ascending effective time; equal times compare as 0, so their order is left unchanged
    * by the stable sort.
    */
   private static final Comparator<EpvVarValue> effectiveDateComparator = new Comparator<EpvVarValue>()
   {
      public int compare(EpvVarValue v1, EpvVarValue v2)
      {
         if (v1.getEffectiveOn().after( v2.getEffectiveOn() ))
            return 1;
         else if (v1.getEffectiveOn().before( v2.getEffectiveOn() ))
            return -1;
         else
            return 0;
      }
   };

   /**
    * For a specific EpvVarRef and snapshot, find EpvVarValues (if any) that were defined and get the
    * current value. If no value is found (none defined), return null.
    *
    * @param epvVarRef reference to the EPV variable for which a value is to be looked up
    * @param snapshotId snapshot id from which to consider values for the EpvVarValue
    * @return the value that is to be used for this param at this time, null if none found
    */
   public EpvVarValue getCurrentValueNoDefault( Reference<POType.EpvVar> epvVarRef, ID<POType.Snapshot> snapshotId )
   {
      try
      {
         return getCurrentValueNoDefault(
               epvVarRef,
               snapshotId,
               ClientServicesDelegateFactory.getInstance().newInstance().getServerTime());
      }
      catch (AlraNoException e)
      {
         // When the server time cannot be fetched, this is reported the same way as "no value".
         return null;
      }
   }

   /**
    * For a specific EpvVarRef and snapshot, find EpvVarValues (if any) that were defined and get the
    * current value. If no value is found (none defined), return null.
    *
    * To get a referenceDate, use either ClientServicesDelegate.getServerTime, or Calendar.getInstance().getTime()
    *
    * @param epvVarRef reference to the EPV variable for which a value is to be looked up
    * @param snapshotId snapshot id from which to consider values for the EpvVarValue
    * @param referenceDate the time to use in calculating the current value. Values effective after this time are ignored.
    * @return the value that is to be used for this param at this time, null if none found
    */
   public EpvVarValue getCurrentValueNoDefault( Reference<POType.EpvVar> epvVarRef, ID<POType.Snapshot> snapshotId, Date referenceDate ) throws AlraNoException
   {
      List<EpvVarValue> values = getEpvVarValues(epvVarRef, snapshotId);
      // Sorting is needed for the loop below, which stops at the first value effective after the
      // reference date. Example: values at 9:00, 10:00 and 12:00 with a reference of 11:00 give
      // the 10:00 value.
      Collections.sort( values, effectiveDateComparator);

      EpvVarValue value = null;
      for ( EpvVarValue cur: values )
      {
         // A value effective exactly at the reference date still counts, since only a strictly
         // later one stops the scan.
         if ( cur.getEffectiveOn().after(referenceDate) )
         {
            break;
         }
         value = cur;
      }

      return value;
   }

   /**
    * Finds all values of the given EPV variable in the snapshot.
    */
   public List<EpvVarValue> getEpvVarValues( Reference<POType.EpvVar> epvVarRef, ID<POType.Snapshot> snapshotId )
   throws AlraNoException
   {
      return getInstance().findBySnapshotAndEpvVarRef(snapshotId, epvVarRef);
   }

   public EpvVarValue getCurrentValue( VersioningContext context, EpvVar epvVar, DependencyPath depPath, Date referenceDate )
   throws AlraNoException
   {
      ID<POType.Snapshot> snapshotId = null;
      ID<POType.Branch> branchId = null;

      Reference<POType.EpvVar> epvVarRef = new Reference<POType.EpvVar>(depPath, epvVar.getId());
      boolean tip = context.isTip();

      List<EpvVarValue> values;
      // Snapshot and branch IDs stay null on the path not taken, and the default value below
      // records whichever was used.
      if ( tip )
      {
         branchId = context.getBranchId();
         values = getInstance().findByBranchIDAndEpvVarRef( branchId, epvVarRef );
      }
      else
      {
         snapshotId = context.getSnapshotId();
         values = getEpvVarValues( new Reference<POType.EpvVar>(depPath, epvVar.getId()), snapshotId );
      }
      EpvVarValue value = null;
      // As in getCurrentValueNoDefault, the list is sorted so the scan can stop at the first
      // value effective after the reference date.
      Collections.sort( values, effectiveDateComparator);
      for ( EpvVarValue cur: values )
      {
         if ( cur.getEffectiveOn().after(referenceDate) )
         {
            break;
         }
         value = cur;
      }

      // With no stored value in effect, a transient value holding the variable's default is built.
      // It is not saved, and it is stamped with the server's current time.
      if (value == null)
      {
         value = getInstance().create();

         value.setSnapshotId( snapshotId );
         value.setBranchId( branchId );
         value.setTip(tip);
         value.setEpvVarRef( new Reference<POType.EpvVar>( depPath, epvVar.getId() ));
         value.setEpvVarId( epvVar.getId() );
         value.setValue( epvVar.getDefaultValue() );
         value.setEffectiveOnNow();
      }

      return value;
   }

   public EpvVarValue getCurrentValue( VersioningContext context, EpvVar epvVar, DependencyPath depPath )
   {
      try
      {
         return getInstance().getCurrentValue(
               context,
               epvVar,
               depPath,
               ClientServicesDelegateFactory.getInstance().newInstance().getServerTime());
      }
      catch (AlraNoException e)
      {
         // Failure to get the server time, or to look up values, yields null rather than the
         // default.
         return null;
      }
   }


}
