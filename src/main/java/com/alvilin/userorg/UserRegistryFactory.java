/*
 * Looks up the configured factory in the Registry under a fixed key; each subclass supplies its
 * own user registry module.
 */
package com.alvilin.userorg;

import com.alvilin.core.Registry;
import com.alvilin.server.RegistryConstants;

public abstract class UserRegistryFactory
{
   public static UserRegistryFactory getInstance()
   {
      return Registry.getInstance().getObject(RegistryConstants.USER_REGISTRY_FACTORY);
   }

   public abstract AppServerUserRegistryInterface getUserRegistryModule();

}
