package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;

/**
 * Finds, creates and saves the Table POs of the performance server (unversioned).
 */
public class TableFactory extends AbstractUnversionedPOFactory<POType.Perf.Table, Table>
{
   /**
    * this internal class exists to be loaded on demand. You must get its field
    * to load it. This allows a factory's class to be loaded without first
    * loading the factory.
    */
   private static class InstanceHolder
   {
      /**
       * Built on the first getInstance call; class initialization runs once, so concurrent first
       * callers share one instance.
       */
      private static final TableFactory instance = new TableFactory();
   }

   /*
    * singleton access to factory
    */
   public static TableFactory getInstance()
   {
      return InstanceHolder.instance;
   }

   /**
    * Private: only InstanceHolder creates the single instance.
    */
   private TableFactory()
   {
      super();
   }

   @Override
   public Table create()
   {
      return new Table();
   }

   @Override
   protected POType.Perf.Table getPOType()
   {
      return POType.Perf.Table;
   }
}
