package com.alvilin.core.cache;

/**
 * What a cache manager does on the cache messages ("reset:name", "resetAll", "turnOn:name",
 * "turnOff:name", "update") and on cache state sent by other servers.
 */
public interface CacheManagerInterface
{
    /**
     * The argument is the cache name taken from the message, as in "reset:name".
     */
    void doReset(String cache);

    void doResetAll();

    void turnOn(String cache);

    /**
     * Turning a cache back on is a separate message, "turnOn:name".
     */
    void turnOff(String cache);

    /** Sends the state of this server's caches. */
    void updateRequest();

    /** Takes the state of a cache of another server. */
    void addRemoteInfo(RemoteCache info);
}
