package com.alvilin.client.persistence.tracking;

import com.alvilin.core.AlraNoException;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;

import java.util.List;

/**
 * Finds, creates and saves the TrackingPointValue POs of the performance server (unversioned).
 */
public class TrackingPointValueFactory extends AbstractUnversionedPOFactory<POType.Perf.TrackingPointValue, TrackingPointValue>
{
   /**
    * this internal class exists to be loaded on demand. You must get its field
    * to load it. This allows a factory's class to be loaded without first
    * loading the factory.
    */
   private static class InstanceHolder
   {
      /**
       * Created once by the JVM on the first getInstance call, even with concurrent callers.
       */
      private static final TrackingPointValueFactory instance = new TrackingPointValueFactory();
   }

   /*
    * singleton access to factory
    */
   public static TrackingPointValueFactory getInstance()
   {
      return InstanceHolder.instance;
   }

   private TrackingPointValueFactory()
   {
      super();
   }

   @Override
   public TrackingPointValue create()
   {
      // Each call returns a new, unsaved value with no property marked modified.
      return new TrackingPointValue();
   }

   @Override
   protected POType.Perf.TrackingPointValue getPOType()
   {
      // Must match TrackingPointValue.getPOType, which returns the same type.
      return POType.Perf.TrackingPointValue;
   }

   /**
    * The tracking point values of a functional task.
    */
   public List<TrackingPointValue> findByFunctionalTaskId(ID<POType.Perf.Task> functionalTaskId) throws AlraNoException
   {
      // No versioning context: the filter alone selects rows. The list cast is unchecked.
      return (List<TrackingPointValue>) psDelegate.findByFilter(VersioningContext.none(), getPOType(),
            new FindByFunctionalTaskIdFilter(functionalTaskId));
   }
}
