package com.alvilin.client;

import com.alvilin.client.event.EventAdapter;
import com.alvilin.client.persistence.cache.VersionSummaryIdLookup;
import com.alvilin.client.persistence.cache.VersionedPOCache;
import com.alvilin.core.Registry;

/**
 * Registry keys of the objects the client side shares with the server: the event adapter, the
 * cache of versioned persistent objects used by the factories (one instance per factory, so the
 * bean is a prototype) and the version summary id lookup.
 */
public interface RegistryConstants
{
    /**
     * Each key pairs a registry name with the expected type; renaming the string changes which
     * registered object the key resolves to.
     */
    Registry.Key<EventAdapter> EVENT_ADAPTER = Registry.Key.create("eventAdapter", EventAdapter.class);
    Registry.Key<VersionedPOCache> PO_FACTORY_CACHE = Registry.Key.create("poFactoryCache", VersionedPOCache.class);
    Registry.Key<VersionSummaryIdLookup> VERSION_SUMMARY_ID_LOOKUP = Registry.Key.create("versionSummaryIdLookup", VersionSummaryIdLookup.class);
}
