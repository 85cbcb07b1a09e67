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
 * Finds, creates and saves the TrackingGroup POs of the performance server (unversioned).
 */
public class TrackingGroupFactory extends AbstractUnversionedPOFactory<POType.Perf.TrackingGroup, TrackingGroup>
{
   /**
    * this internal class exists to be loaded on demand. You must get its field
    * to load it. This allows a factory's class to be loaded without first
    * loading the factory.
    */
   private static class InstanceHolder
   {
      /**
       * The JVM runs class initialization once and thread-safely, so concurrent first calls to
       * getInstance still share one instance.
       */
      private static final TrackingGroupFactory instance = new TrackingGroupFactory();
   }

   /*
    * singleton access to factory
    */
   public static TrackingGroupFactory getInstance()
   {
      return InstanceHolder.instance;
   }

   /**
    * Private, so the only instance comes from getInstance.
    */
   private TrackingGroupFactory()
   {
      super();
   }

   @Override
   public TrackingGroup create()
   {
      return new TrackingGroup();
   }

   @Override
   protected POType.Perf.TrackingGroup getPOType()
   {
      return POType.Perf.TrackingGroup;
   }

   /**
    * Same as create: the group has no id and no children until they are set.
    */
   public TrackingGroup createTrackingGroup()
   {
      return create();
   }

   /**
    * The tracking groups of a system with any of these external unique ids (in any snapshot).
    */
   public List<TrackingGroup> findByExternalIds(ID<POType.Perf.SystemDefinition> systemId, Collection<String> externalUniqueIds) throws AlraNoException
   {
      // An empty collection returns a fresh empty list without a query; a null collection throws
      // NullPointerException. The ids are copied into a new list for the filter.
      if (externalUniqueIds.isEmpty())
         return CollectionsFactory.newArrayList();
      return (List<TrackingGroup>) psDelegate.findByFilter(VersioningContext.none(), getPOType(),
            new FindBySystemIdExternalUniqueIdsFilter(systemId, CollectionsFactory.newArrayList(externalUniqueIds)));
   }

   /**
    * The tracking group of a system and snapshot with this external unique id, or null.
    */
   public TrackingGroup findByExternalId(ID<POType.Perf.SystemDefinition> systemId, ID<POType.Snapshot> snapshotId, String externalUniqueId) throws AlraNoException
   {
      // Uses VersioningContext.none() because tracking groups are unversioned; the snapshot id
      // narrows the match to a single group.
      return (TrackingGroup) psDelegate.findSingleByFilter(VersioningContext.none(), getPOType(),
            new FindBySnapshotIdSystemIdExternalUniqueIdFilter(snapshotId, systemId, externalUniqueId));
   }

   /**
    * The tracking groups of a system (in every snapshot).
    */
   public List<TrackingGroup> findAll(ID<POType.Perf.SystemDefinition> systemId) throws AlraNoException
   {
      return (List<TrackingGroup>) psDelegate.findByFilter(VersioningContext.none(), getPOType(), new FindBySystemIdFilter(systemId));
   }
}
