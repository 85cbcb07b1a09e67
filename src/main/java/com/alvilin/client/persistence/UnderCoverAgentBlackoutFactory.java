/*
 * Singleton factory for unversioned UCABlackout objects. The single instance is created when the
 * class loads, and the private constructor prevents any other. getPOType ties the factory to the
 * UCABlackout type, and each creation method returns a new UnderCoverAgentBlackout.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;

public class UnderCoverAgentBlackoutFactory extends AbstractUnversionedPOFactory<POType.UCABlackout, UnderCoverAgentBlackout> {

   static UnderCoverAgentBlackoutFactory factory = new UnderCoverAgentBlackoutFactory();
   private UnderCoverAgentBlackoutFactory() {}

   public static UnderCoverAgentBlackoutFactory getInstance() {
      return factory;
   }

   protected POType.UCABlackout getPOType() {
      return POType.UCABlackout;
   }
   
   public UnderCoverAgentBlackout createUnderCoverAgentBlackout() {
      // Delegates to create(), so both entry points build the same object.
      return create();
   }

   /*
    * (non-Javadoc)
    * @see com.alvilin.client.persistence.common.AbstractUnversionedPOFactory#create()
    */
   public UnderCoverAgentBlackout create() {
      return new UnderCoverAgentBlackout();
   }
}
