package com.alvilin.client.persistence.tracking;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;

import java.util.List;
import java.util.Collection;

/**
 * Finds, creates and saves the TimingIntervalValue POs of the performance server (unversioned).
 */
public class TimingIntervalValueFactory extends AbstractUnversionedPOFactory<POType.Perf.TimingIntervalValue, TimingIntervalValue>
{
   /**
    * this internal class exists to be loaded on demand. You must get its field
    * to load it. This allows a factory's class to be loaded without first
    * loading the factory.
    */
   private static class InstanceHolder
   {
      /**
       * Created once, on the first call to getInstance; the JVM runs the holder's class
       * initialization a single time, even when several threads call getInstance at once.
       */
      private static final TimingIntervalValueFactory instance = new TimingIntervalValueFactory();
   }

   /*
    * singleton access to factory
    */
   public static TimingIntervalValueFactory getInstance()
   {
      return InstanceHolder.instance;
   }

   /**
    * Private, so getInstance is the only way to get a factory.
    */
   private TimingIntervalValueFactory()
   {
      super();
   }

   @Override
   public TimingIntervalValue create()
   {
      return new TimingIntervalValue();
   }

   @Override
   protected POType.Perf.TimingIntervalValue getPOType()
   {
      return POType.Perf.TimingIntervalValue;
   }

   public TimingIntervalValue createTimingIntervalValue()
   {
      return create();
   }

   /**
    * The values of a functional task for any of these timing intervals.
    */
   public List<TimingIntervalValue> findByFunctionalIdAndTimingIntervalId(ID<POType.Perf.Task> functionalTaskId,
         Collection<ID<POType.Perf.TimingInterval>> timingIntervalIds) throws AlraNoException
   {
      // An empty id collection returns a new, empty, modifiable list, and psDelegate is not
      // called.
      if (timingIntervalIds.isEmpty())
         return CollectionsFactory.newArrayList();
      // Unchecked cast: the result of findByFilter is used as a list of TimingIntervalValue.
      return (List<TimingIntervalValue>) psDelegate.findByFilter(VersioningContext.none(), getPOType(),
            new FindByFunctionalTaskIdTimingIntervalId(functionalTaskId, CollectionsFactory.newArrayList(timingIntervalIds)));
   }
}
