/*
 * Exposes an enclosing tag's Cache; unlike most contexts here, its getter declares no checked
 * exception.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.core.cache.Cache;

public interface CacheContext extends Context
{
   Cache getCache();
}
