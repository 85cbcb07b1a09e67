package com.alvilin.client.persistence.common;

/**
 * Settings that apply to all PO factories. The PO caches are on unless the system property
 * com.alvilin.client.persistence.cacheEnabled is set to false.
 */
public final class POBehavior
{
    public static final String CACHE_ENABLED_PROPERTY = "com.alvilin.client.persistence.cacheEnabled";

    private POBehavior()
    {
    }

    public static boolean isCacheEnabled()
    {
        // Only "false", in any letter case, turns the cache off; an unset or any other value
        // leaves it on. The property is read again on every call.
        return !"false".equalsIgnoreCase(System.getProperty(CACHE_ENABLED_PROPERTY));
    }
}
