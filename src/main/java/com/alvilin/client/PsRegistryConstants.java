/*
 * Declares typed registry keys for four persistence lookups, adding them to the keys inherited
 * from RegistryConstants. Each key pairs a string name with the lookup's class, so a registry can
 * be asked for a value of that type.
 */
package com.alvilin.client;

import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.ContextDependenciesLookup;
import com.alvilin.client.persistence.ContextTreeElementsLookup;
import com.alvilin.client.persistence.VersionDetailsLookup;
import com.alvilin.core.Registry;

/**
 * RegistryConstants extended to include additional lookup keys.
 *
 */
@SuppressWarnings("deprecation")
public interface PsRegistryConstants extends RegistryConstants
{
   /**
    * The class argument matches the key's type parameter, so the key's static type and its runtime
    * class name the same lookup.
    */
   public final static Registry.Key<ContextTreeElementsLookup> CONTEXT_TREE_ELEMENTS_LOOKUP =
      Registry.Key.create("contextTreeElementsLookup", ContextTreeElementsLookup.class);
   public final static Registry.Key<ContextAndTypeTreeElementsLookup> CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP =
      Registry.Key.create("contextAndTypeTreeElementsLookup", ContextAndTypeTreeElementsLookup.class);
   public final static Registry.Key<VersionDetailsLookup> VERSION_DETAILS_LOOKUP =
      Registry.Key.create("versionDetailsLookup", VersionDetailsLookup.class);
   public final static Registry.Key<ContextDependenciesLookup> CONTEXT_DEPENDENCIES_LOOKUP =
      Registry.Key.create("contextDependenciesLookup", ContextDependenciesLookup.class);
}
