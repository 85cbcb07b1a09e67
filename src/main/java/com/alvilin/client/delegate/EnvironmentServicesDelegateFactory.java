/*
 * Singleton factory that hands out EnvironmentServicesDelegate instances by asking the Registry on
 * each newInstance call.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class EnvironmentServicesDelegateFactory implements AbstractDelegateFactory<EnvironmentServicesDelegate> {

   private static final EnvironmentServicesDelegateFactory instance = new EnvironmentServicesDelegateFactory();

   public static EnvironmentServicesDelegateFactory getInstance() {
      return instance;
   }

   /**
    * No delegate is kept here; whatever the Registry returns is passed straight through.
    */
   public EnvironmentServicesDelegate newInstance() {
      return Registry.getInstance().getDelegate(EnvironmentServicesDelegate.class);
   }
}
