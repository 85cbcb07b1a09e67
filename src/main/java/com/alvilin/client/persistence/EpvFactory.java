/*
 * Makes new Epv objects through a single instance held in a static field, which the static block
 * at the end of the class sets.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Factory for Epv objects.
 */
public class EpvFactory extends AbstractLibraryPOFactory<POType.Epv, Epv>
{
   private static final Category logCat = Logger.getLogger(EpvFactory.class);
   static EpvFactory factory;

   private EpvFactory()
   {
       super();
   }

   public static EpvFactory getInstance()
   {
      return factory;
   }

   protected POType.Epv getPOType()
   {
      return POType.Epv;
   }
   public Epv createEpv()
   {
      return create();
   }

   public Epv create()
   {
      // create and createEpv() both generate a GUID; createEpv(false) leaves it unset.
      return createEpv( true );
   }

   public Epv createEpv( boolean generateGuid )
   {
      Epv epv = new Epv();
      if ( generateGuid )
         epv.setGuid( GUID.generateGUID() );

      // Every new pool starts with no participant reference.
      epv.setParticipantRef( null );
      return epv;
   }
   static
   {
      factory = new EpvFactory();
   }
}
