/*
 * Carries a cache command and a cache name as a distributed event, built either from the two parts
 * directly or from one text split at its first colon.
 */
package com.alvilin.client.event;

public class CacheEvent extends DistributedEvent {

    private final String cacheName;
    private final String cacheCommand;

    public CacheEvent(String cacheText) {
        // The text must contain a colon: "clear:users" gives index 5, so the command is "clear"
        // and the name is "users".
        int index = cacheText.indexOf(':');
        cacheCommand = cacheText.substring(0, index);
        cacheName = cacheText.substring(index + 1);
    }

    public CacheEvent(String cacheCommand, String cacheName) {
        this.cacheCommand = cacheCommand;
        this.cacheName = cacheName;
    }

    public String getCacheCommand() {
        return cacheCommand;
    }

    public String getCacheName() {
        return cacheName;
    }
}
