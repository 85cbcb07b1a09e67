package com.alvilin.core.cache;

/**
 * Loads the data a {@link GenericCache} does not hold yet.
 */
public interface GenericCacheSource<K, V>
{
    /** The value for the key (null when there is none); cacheName is the asking cache's name. */
    V loadCacheData(String cacheName, K key);
}
