/*
 * Builds and queries environment variable values, which are stored without versioning. Each finder
 * builds a FindEnvironmentVariableValueFilter around a snapshot ID and runs it through psDelegate
 * with VersioningContext.none(). Results therefore depend only on the filter's arguments, not on a
 * branch or snapshot context. One shared instance is reached through getInstance.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindEnvironmentVariableValueFilter;

import java.util.List;

/**
 * An unversioned factory for EnvironmentVariableValue persistent objects.
 */
public class EnvironmentVariableValueFactory extends AbstractUnversionedPOFactory <POType.EnvironmentVariableValue,EnvironmentVariableValue>
{

   protected POType.EnvironmentVariableValue getPOType()
   {
      return POType.EnvironmentVariableValue;
   }

   public EnvironmentVariableValue create()
   {
      return new EnvironmentVariableValue();
   }

   public EnvironmentVariableValue createEnvironmentVariableValue()
   {
      return create();
   }

   public static EnvironmentVariableValueFactory getInstance()
   {
      return instance;
   }

   public List<EnvironmentVariableValue> findBySnapshotId(ID<POType.Snapshot> pSnapshotId) throws AlraNoException
   {
      // The variable reference is passed as null here, unlike findValue, which supplies one.
      FindEnvironmentVariableValueFilter filter = new FindEnvironmentVariableValueFilter( pSnapshotId, null );
      return psDelegate.findByFilter( VersioningContext.none(), getPOType(), filter);
   }

   public List<EnvironmentVariableValue> findValue( ID<POType.Snapshot> pSnapshotId, ID<POType.EnvironmentVariable> envVarId ) throws AlraNoException
   {
      // The ID is wrapped in a local reference, so both overloads share one query path.
      return findValue( pSnapshotId, Reference.getLocalReference(envVarId) );
   }

   public List<EnvironmentVariableValue> findValue( ID<POType.Snapshot> pSnapshotId, Reference<POType.EnvironmentVariable> pEnvVarRef) throws AlraNoException
   {
      FindEnvironmentVariableValueFilter filter = new FindEnvironmentVariableValueFilter(pSnapshotId, pEnvVarRef);
      return psDelegate.findByFilter( VersioningContext.none(), getPOType(), filter );
   }

   /**
    * Although declared after getInstance, this is assigned when the class initializes, and that
    * happens before getInstance can run.
    */
   private static final EnvironmentVariableValueFactory instance = new EnvironmentVariableValueFactory();

}
