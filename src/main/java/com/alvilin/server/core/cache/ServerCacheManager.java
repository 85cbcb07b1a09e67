package com.alvilin.server.core.cache;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.core.Registry;
import com.alvilin.core.cache.Cache;
import com.alvilin.core.cache.CacheManagerInterface;
import com.alvilin.core.cache.CacheMessenger;
import com.alvilin.core.cache.RemoteCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.servlet.exceptions.CacheException;

import java.util.Map;

/**
 * 
 * Manages the List of all <code>Caches</code>. 
 * 
 */
public class ServerCacheManager implements CacheManagerInterface
{
  /**
   * Keyed by cache name and shared by every instance; registering a second cache under an existing
   * name replaces the first.
   */
  private static final Map<String, Cache> caches = CollectionsFactory.newConcurrentHashMap();

  public static ServerCacheManager getInstance()
  {
    return Registry.getInstance().getObject(RegistryConstants.SERVER_CACHE_MANAGER);
  }

  private static CacheMessenger getMessenger()
  {
    return Registry.getInstance().getObject(RegistryConstants.CACHE_MESSENGER);
  }

  /**
   * Add the cache to the registry.
   * 
   * @param cache The <code>Cache</code> to add.
   */
  public static void registerCache(Cache cache) throws CacheException
  {
    // A null name is rejected because ConcurrentHashMap cannot hold null keys.
    if (cache.getName() == null)
    {
      throw new CacheException("Cache name not set in " + cache);
    }
    caches.put(cache.getName(), cache);
  }

  /**
   * Find a cache in the registry.
   * 
   * @param name The name of the <code>Cache</code> to find.
   */
  public static Cache getCache(String name)
  {
    return caches.get(name);
  }

  /**
   * Send a reset message for the cache.
   * 
   * @param cache The name of the <code>Cache</code> to reset.
   */
  public static void resetCache(String cache)
  {
    // Only queues a "reset:<name>" message; the local cache is reset when the message comes back
    // through doReset.
    getMessenger().sendCacheMessage("reset:" + cache);
  }

  public void doReset(String cacheName)
  {
    Cache cache = getCache(cacheName);
    // RemoteCache entries are skipped, so only caches held on this server are reset, and an
    // unknown name does nothing.
    if (cache != null && !(cache instanceof RemoteCache))
    {
      cache.resetCache();
      // After every local change the cache state is sent back as a RemoteCache so listeners see
      // it.
      getMessenger().sendUpdateData(new RemoteCache("E", cache));//Reply to ping key word
    }
  }

  public void doResetAll()
  {
    // Unlike doReset, this resets every registered cache, including RemoteCache entries, and sends
    // no update data.
    for (Cache cache :caches.values() )
    {
      cache.resetCache();
    }
  }

  public void turnOn(String cacheName)
  {
    Cache cache = getCache(cacheName);
    if (cache != null && !(cache instanceof RemoteCache))
    {
      cache.setCacheOn(true);
      getMessenger().sendUpdateData(new RemoteCache("E", cache));//Reply to ping
      // keyword
    }
  }

  public void turnOff(String cacheName)
  {
    Cache cache = getCache(cacheName);
    if (cache != null && !(cache instanceof RemoteCache))
    {
      cache.setCacheOn(false);
      getMessenger().sendUpdateData(new RemoteCache("E", cache));//Reply to ping
      // keyword
    }
  }

  public void updateRequest()
  {
    // Sends the state of every registered cache, one message per cache.
    for (Cache cache : caches.values())
    {
      getMessenger().sendUpdateData(new RemoteCache("E", cache));//Reply to ping
      // keyword
    }
  }

  public void addRemoteInfo(RemoteCache info)
  {
    // this method is only needed for the client version
  }

  /**
   * 
   * Sends any cache messages queued by the messenger.
   *
   */
  public void sendQueuedCacheMessages() 
  {
    getMessenger().sendQueuedCacheMessages();
  }
}
