/*
 * Cache base that records when the whole cache, and when each key, was last reset, as millisecond
 * timestamps.
 */
package com.alvilin.server.core.cache;

import com.gartaro.langutil.collections.CollectionsFactory;

import java.util.Map;

public abstract class ResetTimeTrackingCache<K, V> extends ServerCoreCache<K, V> {
    public ResetTimeTrackingCache(String cacheName, String cacheDescription) {
        super(cacheName, cacheDescription);
    }

    protected Map<K, Long> resetTimes = CollectionsFactory.newConcurrentHashMap();
    protected long lastResetTime = 0;

    public long getLastResetTime() {
        // Zero means no time has been recorded yet, so the first query stamps the current time and
        // returns it.
        if (lastResetTime == 0) {
            lastResetTime = System.currentTimeMillis();
        }
        return lastResetTime;
    }

    public long getLastResetTime(K key) {
        // A key that was never reset gets the time of its first query, which is recorded and
        // returned.
        Long lastTime = resetTimes.get(key);
        if (lastTime == null) {
            lastTime = System.currentTimeMillis();
            resetTimes.put(key, lastTime);
        }
        return lastTime;
    }

    public void resetCache(Object key) {
        // A null key resets the whole cache instead of removing a single entry.
        if (key == null) {
            resetCache();
            return;
        }
        K typedKey = (K) key;
        cache.remove(typedKey);
        long time = System.currentTimeMillis();
        resetTimes.put(typedKey, time);
        lastResetTime = time;
    }

    /**
     * A full reset clears all per-key times, so each key's next query records a new time.
     */
    protected void doResetCache() {
        super.doResetCache();
        resetTimes.clear();
        lastResetTime = System.currentTimeMillis();
    }
}
