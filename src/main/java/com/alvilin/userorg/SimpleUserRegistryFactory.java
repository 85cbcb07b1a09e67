package com.alvilin.userorg;

import com.gartaro.langutil.collections.CollectionsFactory;

/**
 * A catch-all factory that hides details about user lookup strategy from the rest of the engine.  This one is generally for running TW in JEE but no user lookup
 * is attempted.
 */
public class SimpleUserRegistryFactory extends UserRegistryFactory
{

   private AppServerUserRegistryInterface userRegistryModule;

   /**
    * Private constructor, so instances can only be made from within this class or by reflection.
    */
   private SimpleUserRegistryFactory(AppServerUserRegistryInterface _userRegistryModule)
   {
      this.userRegistryModule = _userRegistryModule;
      // The module is initialised once here with an empty property map before it is handed out.
      userRegistryModule.initUserRegistryModule(CollectionsFactory.<String, String>newHashMap());
   }

   @Override
   public AppServerUserRegistryInterface getUserRegistryModule()
   {
      return userRegistryModule;
   }


}
