package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;

/**
 * Finds, creates and saves the Snapshot POs of the performance server (unversioned).
 */
public class SnapshotFactory extends AbstractUnversionedPOFactory<POType.Perf.Snapshot, Snapshot>
{
   /**
    * this internal class exists to be loaded on demand. You must get its field
    * to load it. This allows a factory's class to be loaded without first
    * loading the factory.
    */
   private static class InstanceHolder
   {
      private static final SnapshotFactory instance = new SnapshotFactory();
   }

   /*
    * singleton access to factory
    */
   public static SnapshotFactory getInstance()
   {
      return InstanceHolder.instance;
   }

   private SnapshotFactory()
   {
      super();
   }

   @Override
   public Snapshot create()
   {
      return new Snapshot();
   }

   @Override
   protected POType.Perf.Snapshot getPOType()
   {
      return POType.Perf.Snapshot;
   }
}
