package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

/**
 * Finds, creates and saves the LoadTrace POs of the performance server (unversioned). The base factory
 * is used raw: callers hand POs over as plain AbstractPOs and cast what the lookups return.
 */
public class LoadTraceFactory extends AbstractUnversionedPOFactory
{
   /**
    * this internal class exists to be loaded on demand. You must get its field
    * to load it. This allows a factory's class to be loaded without first
    * loading the factory.
    */
   private static class InstanceHolder
   {
      private static final LoadTraceFactory instance = new LoadTraceFactory();
   }

   /*
    * singleton access to factory
    */
   public static LoadTraceFactory getInstance()
   {
      // The holder class is initialised on the first call only, and the JVM runs that
      // initialisation once, so concurrent first callers all get the same instance.
      return InstanceHolder.instance;
   }

   private LoadTraceFactory()
   {
      super();
   }

   @Override
   public LoadTrace create()
   {
      return new LoadTrace();
   }

   @Override
   protected POType.Perf.LoadTrace getPOType()
   {
      return POType.Perf.LoadTrace;
   }

   public LoadTrace createLoadTrace()
   {
      // Same as create(), typed as LoadTrace for callers of this factory.
      return create();
   }

   /**
    * The load trace of the load with this synchronization id, or null.
    */
   public LoadTrace findBySynchronizationId(String synchronizationId) throws AlraNoException
   {
      // LoadTrace is unversioned, so the lookup runs with no versioning context; a null id is
      // passed on to the filter unchecked.
      return (LoadTrace) psDelegate.findSingleByFilter(VersioningContext.none(), getPOType(),
            new FindBySynchronizationIdFilter(synchronizationId));
   }
}
