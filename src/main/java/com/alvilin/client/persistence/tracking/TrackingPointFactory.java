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
 * Finds, creates and saves the TrackingPoint POs of the performance server (unversioned). The base factory
 * is used raw: callers hand POs over as plain AbstractPOs and cast what the lookups return.
 */
public class TrackingPointFactory extends AbstractUnversionedPOFactory
{
   /**
    * this internal class exists to be loaded on demand. You must get its field
    * to load it. This allows a factory's class to be loaded without first
    * loading the factory.
    */
   private static class InstanceHolder
   {
      /**
       * The JVM initializes this class once, on the first getInstance call, so concurrent first
       * callers all get the same factory.
       */
      private static final TrackingPointFactory instance = new TrackingPointFactory();
   }

   /*
    * singleton access to factory
    */
   public static TrackingPointFactory getInstance()
   {
      return InstanceHolder.instance;
   }

   private TrackingPointFactory()
   {
      super();
   }

   @Override
   public TrackingPoint create()
   {
      // Each call returns a new, unsaved tracking point; nothing is looked up.
      return new TrackingPoint();
   }

   @Override
   protected POType.Perf.TrackingPoint getPOType()
   {
      return POType.Perf.TrackingPoint;
   }

   public TrackingPoint createTrackingPoint()
   {
      // Same as create(); no field is set.
      return create();
   }

   /**
    * A tracking point for an external unique id that no definition has brought yet, so that data
    * sent for it can still be recorded; its name is the external unique id.
    */
   public TrackingPoint createDummyTrackingPoint(ID<POType.Perf.SystemDefinition> systemId, ID<POType.Perf.TrackingGroup> trackingGroupId, String externalUniqueId)
   {
      // Fields not set below, such as the snapshot, stay as create() left them.
      TrackingPoint trackingPoint = create();
      trackingPoint.setSystemId(systemId);
      trackingPoint.setTrackingGroupId(trackingGroupId);
      trackingPoint.setExternalUniqueId(externalUniqueId);
      trackingPoint.setName(externalUniqueId);
      return trackingPoint;
   }

   /**
    * The tracking points of a system with any of these external unique ids (in any snapshot).
    */
   public List<TrackingPoint> findByExternalIds(ID<POType.Perf.SystemDefinition> systemId, Collection<String> externalUniqueIds) throws AlraNoException
   {
      // An empty id collection gives a new empty list without a query; a null collection throws
      // NullPointerException.
      if (externalUniqueIds.isEmpty())
         return CollectionsFactory.newArrayList();
      // The cast is unchecked: the list is not inspected, so a wrong element type only fails when
      // an element is read.
      return (List<TrackingPoint>) psDelegate.findByFilter(VersioningContext.none(), getPOType(),
            new FindBySystemIdExternalUniqueIdsFilter(systemId, CollectionsFactory.newArrayList(externalUniqueIds)));
   }

   /**
    * The tracking point of a system and snapshot with this external unique id, or null.
    */
   public TrackingPoint findByExternalId(ID<POType.Perf.SystemDefinition> systemId, ID<POType.Snapshot> snapshotId, String externalUniqueId) throws AlraNoException
   {
      // Unlike findByExternalIds, this lookup also filters on the snapshot.
      return (TrackingPoint) psDelegate.findSingleByFilter(VersioningContext.none(), getPOType(),
            new FindBySnapshotIdSystemIdExternalUniqueIdFilter(snapshotId, systemId, externalUniqueId));
   }

   @Override
   public TrackingPoint findByPrimaryKey(ID id) throws AlraNoException
   {
      return (TrackingPoint) super.findByPrimaryKey(id);
   }

   /**
    * The tracking points of a tracking group.
    */
   public List<TrackingPoint> findAll(ID<POType.Perf.TrackingGroup> trackingGroupId) throws AlraNoException
   {
      return (List<TrackingPoint>) psDelegate.findByFilter(VersioningContext.none(), getPOType(), new FindByTrackingGroupIdFilter(trackingGroupId));
   }
}
