package com.alvilin.core.cache;

/**
 * A named cache as the cache manager and the cache pages see it: its statistics, its on/off
 * switch and its reset.
 */
public interface Cache
{
    String getName();

    String getDescription();

    /** A short text about the cache's content (e.g. its size). */
    String getInfo();

    /** How many lookups were made. */
    int getAccessCount();

    /** How many lookups had to load the data from the source. */
    int getUncachedCount();

    /** Time in milliseconds of the last lookup, 0 when none. */
    long getLastAccessed();

    boolean isCacheOn();

    /**
     * Switching off may also empty the cache, as GenericCache does.
     */
    void setCacheOn(boolean on);

    /**
     * RemoteCache accepts this and does nothing.
     */
    void resetCache();
}
