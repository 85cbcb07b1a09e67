package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;

/**
 * Finds, creates and saves the View POs of the performance server (unversioned).
 */
public class ViewFactory extends AbstractUnversionedPOFactory<POType.Perf.View, View>
{
   /**
    * this internal class exists to be loaded on demand. You must get its field
    * to load it. This allows a factory's class to be loaded without first
    * loading the factory.
    */
   private static class InstanceHolder
   {
      /**
       * Built on the first getInstance call; class initialization runs this once, even with
       * concurrent first calls.
       */
      private static final ViewFactory instance = new ViewFactory();
   }

   /*
    * singleton access to factory
    */
   public static ViewFactory getInstance()
   {
      return InstanceHolder.instance;
   }

   private ViewFactory()
   {
      super();
   }

   @Override
   public View create()
   {
      // Each call returns a new View with no id and nothing marked modified.
      return new View();
   }

   @Override
   protected POType.Perf.View getPOType()
   {
      return POType.Perf.View;
   }
}
