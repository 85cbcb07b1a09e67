/*
 * Base for repository caches whose resets can be postponed. suspendResets and resumeResets keep a
 * static counter shared by every subclass. While the counter is above zero, a reset only marks the
 * cache as pending. When the last resume brings the counter back to zero, each listener added by a
 * constructor runs a full reset of its cache if that cache is marked.
 */
package com.alvilin.server.core.cache;

import com.gartaro.langutil.collections.CollectionsFactory;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RepositoryDataCache<K, V> extends ResetTimeTrackingCache<K, V> {
    private static int suspendCount = 0;
    private static final Object suspendLock = new Object();

    private static List<Runnable> resetListeners = CollectionsFactory.newArrayList();

    private final AtomicBoolean resetPending = new AtomicBoolean(false);

    public RepositoryDataCache(String cacheName, String cacheDescription) {
        super(cacheName, cacheDescription);
        resetListeners.add(new Runnable() {
            public void run() {
                if (resetPending.getAndSet(false)) {
                    doResetCache();
                }
            }
        });
    }

    public static void suspendResets() {
        synchronized (suspendLock) {
            suspendCount++;
        }
    }

    /**
     * Calls must pair with suspendResets; after two suspends, for example, only the second resume
     * runs the listeners.
     */
    public static void resumeResets() {
        boolean runListeners = false;
        synchronized (suspendLock) {
            if (0 == --suspendCount) {
                runListeners = true;
            }
        }

        // The listeners run outside the lock and call doResetCache, so a pending reset of one key
        // becomes a reset of the whole cache.
        if (runListeners) {
            for (Runnable resetListener : resetListeners) {
                resetListener.run();
            }
        }
    }

    public void resetCache() {
        synchronized (suspendLock) {
            if (suspendCount > 0) {
                resetPending.set(true);
                return;
            }
        }

        super.resetCache();
    }

    public void resetCache(Object cacheKey) {
        synchronized (suspendLock) {
            if (suspendCount > 0) {
                resetPending.set(true);
                return;
            }
        }

        super.resetCache(cacheKey);
    }
}
