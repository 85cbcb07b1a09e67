/*
 * Models one EPV variable and resolves its values through EpvVarValueFactory, always with an empty
 * dependency path so the variable is referenced locally. A value is chosen at server time in a
 * context, or at the parent Epv's last load date within a snapshot. All values can also be listed
 * from a branch tip or a snapshot. Name checks go through cached validators and the parent Epv's
 * isUnique.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.EpvVarAutoGen;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.EpvVarNameValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UniqueNameContext;

import java.util.Collections;
import java.util.List;

/**
 * Represents one EPV variable, with its name, default value and implicit ID.
 *
 * If you want to get the current value that will be used for this EPV variable,
 * see the {@link #getCurrentValue(VersioningContext)} method.
 */
public class EpvVar extends EpvVarAutoGen implements UniqueNameContext
{
   public EpvVar()
   {
   }

   public EpvVar(Epv parent)
   {
      super(parent);
   }

   public EpvVarValue getCurrentValue( VersioningContext context )
   {
      List<ID<POType.ProjectDependency>> emptyDeps = Collections.emptyList();
      // The three-argument factory call returns null if fetching server time fails. Otherwise,
      // when no stored value applies, it returns a new unsaved value holding the variable's
      // default.
      return EpvVarValueFactory.getInstance().getCurrentValue(context, this, new DependencyPath( emptyDeps ));
   }

   @Override
   public TWPropertyValidator getPropertyValidator(String propertyName)
   {
      if (propertyName.equals("name"))
      {
         // Each validator is built once and cached on this object, bound to this object and
         // property and limited to length 64.
         if (nameValidator == null)
         {
            nameValidator = new EpvVarNameValidator("name", false);
            nameValidator.setPropertyName(propertyName);
            nameValidator.setModelObject(this);
            nameValidator.setLength(64);
         }
         return nameValidator;
      }
      if (propertyName.equals("varName"))
      {
         if (varNameValidator == null)
         {
            varNameValidator = new EpvVarNameValidator("varName", true);
            varNameValidator.setPropertyName(propertyName);
            varNameValidator.setModelObject(this);
            varNameValidator.setLength(64);
         }
         return varNameValidator;
      }
      return super.getPropertyValidator(propertyName);
   }

   public String getLastLoadValueAsString(ID<POType.Snapshot> currentSnapshotId) throws AlraNoException
   {
      List<ID<POType.ProjectDependency>> emptyDeps = Collections.emptyList();

      // The parent's last load date is the reference date, so values effective after the last load
      // are ignored. The parent must therefore be set.
      EpvVarValue value = EpvVarValueFactory.getInstance().getCurrentValue(
            VersioningContext.forSnapshot( currentSnapshotId ),
            this,
            new DependencyPath( emptyDeps ),
            parent.getLastLoadDate() );

      // An absent value reads as an empty string, not null.
      if (value == null)
         return "";
      else
         return value.getValue();
   }

   public Object getPropertyValue(ID<POType.Snapshot> snapshotId, String attName) throws AlraNoException
   {
      // These two derived properties need the snapshot ID. Any other name falls back to the
      // snapshot-free lookup.
      if ("lastLoadValueAsString".equals(attName))
         return getLastLoadValueAsString(snapshotId);
      else if ("epvVarValues".equals(attName))
         return getEpvVarValues(VersioningContext.forSnapshot(snapshotId));
      return super.getPropertyValue(attName);
   }

   public boolean isUnique(String value, Object source, String propertyName) {
    // Uniqueness is judged across all variables of the parent Epv.
    return getParent().isUnique(value, source, propertyName);
  }

   public List<EpvVarValue> getEpvVarValues( VersioningContext context ) throws AlraNoException
   {
      // At the tip, values are looked up by branch; otherwise they come from the context's
      // snapshot.
      if (context.isTip())
      {
         ID<POType.Branch> branchId = context.getBranchId();
         return EpvVarValueFactory.getInstance().findByBranchIDAndEpvVarRef( branchId, Reference.getLocalReference( getId() ));
      }
      else
      {
         ID<POType.Snapshot> snapshotId = context.getSnapshotId();
         return EpvVarValueFactory.getInstance().findBySnapshotAndEpvVarId(snapshotId, getId());
      }
   }
}
