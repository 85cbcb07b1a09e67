package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.gartaro.langutil.collections.CollectionsFactory;

import java.util.Collection;
import java.util.List;

/**
 * Finds, creates and saves the TimingInterval POs of the performance server (unversioned).
 */
public class TimingIntervalFactory extends AbstractUnversionedPOFactory<POType.Perf.TimingInterval, TimingInterval>
{
   /**
    * this internal class exists to be loaded on demand. You must get its field
    * to load it. This allows a factory's class to be loaded without first
    * loading the factory.
    */
   private static class InstanceHolder
   {
      /**
       * The JVM creates this field on the first getInstance call. Class initialization runs only
       * once, so concurrent first calls still share one factory.
       */
      private static final TimingIntervalFactory instance = new TimingIntervalFactory();
   }

   /*
    * singleton access to factory
    */
   public static TimingIntervalFactory getInstance()
   {
      return InstanceHolder.instance;
   }

   private TimingIntervalFactory()
   {
      super();
   }

   @Override
   public TimingInterval create()
   {
      return new TimingInterval();
   }

   @Override
   protected POType.Perf.TimingInterval getPOType()
   {
      return POType.Perf.TimingInterval;
   }

   /**
    * Same as create: the instance is new and this method does not save it.
    */
   public TimingInterval createTimingInterval()
   {
      return create();
   }

   /**
    * The timing intervals bound to any of these tracking points.
    */
   public List<TimingInterval> findUsingTrackingPoints(Collection<ID<POType.Perf.TrackingPoint>> trackingPointIds) throws AlraNoException
   {
      // An empty collection returns a new empty list without running a query. A null collection
      // throws here.
      if (trackingPointIds.isEmpty())
         return CollectionsFactory.newArrayList();
      // The ids are copied into a new list before being passed to the filter. The cast to List is
      // unchecked.
      return (List<TimingInterval>) psDelegate.findByFilter(VersioningContext.none(), getPOType(),
            new FindByTrackingPointIdListFilter(CollectionsFactory.newArrayList(trackingPointIds)));
   }

   /**
    * The timing intervals of a system.
    */
   public List<TimingInterval> findAll(ID<POType.Perf.SystemDefinition> systemId) throws AlraNoException
   {
      // Reads without a versioning context, since this factory is for unversioned POs.
      return (List<TimingInterval>) psDelegate.findByFilter(VersioningContext.none(), getPOType(), new FindBySystemIdFilter(systemId));
   }
}
