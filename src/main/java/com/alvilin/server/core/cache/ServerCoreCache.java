/*
 * Base for server caches that are their own data source: the constructor sets the source to this,
 * registers the cache by name, then calls initCache.
 */
package com.alvilin.server.core.cache;

import com.alvilin.core.cache.GenericCache;
import com.alvilin.core.cache.GenericCacheSource;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public abstract class ServerCoreCache<K, V> extends GenericCache<K, V> implements GenericCacheSource<K, V>
{
  private static Category logCat = Logger.getLogger(ServerCoreCache.class);
  public ServerCoreCache(String cacheName, String description)
  {
    super(cacheName, description);
    setSource(this);
    try
    {
      ServerCacheManager.registerCache(this);
    }
    catch (Exception ce)
    {
      // A failed registration, such as a null name, is only logged, so initCache still runs on an
      // unregistered cache.
      logCat.error("Error registering cache " + ce, ce);
    }
    initCache();
  }

}
