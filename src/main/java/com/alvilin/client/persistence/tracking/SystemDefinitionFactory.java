package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;

/**
 * Finds, creates and saves the SystemDefinition POs of the performance server (unversioned).
 */
public class SystemDefinitionFactory extends AbstractUnversionedPOFactory<POType.Perf.SystemDefinition, SystemDefinition>
{
   /**
    * this internal class exists to be loaded on demand. You must get its field
    * to load it. This allows a factory's class to be loaded without first
    * loading the factory.
    */
   private static class InstanceHolder
   {
      private static final SystemDefinitionFactory instance = new SystemDefinitionFactory();
   }

   /*
    * singleton access to factory
    */
   public static SystemDefinitionFactory getInstance()
   {
      // Initialisation of the holder class happens once on first use, so all callers share one
      // factory.
      return InstanceHolder.instance;
   }

   private SystemDefinitionFactory()
   {
      super();
   }

   @Override
   public SystemDefinition create()
   {
      // A fresh, unsaved PO; nothing is stored until it is saved through the factory.
      return new SystemDefinition();
   }

   @Override
   protected POType.Perf.SystemDefinition getPOType()
   {
      return POType.Perf.SystemDefinition;
   }

   public SystemDefinition createSystemDefinition()
   {
      // Same as create(), kept as a named entry point for callers of this factory.
      return create();
   }
}
