/*
 * Looks up instrumentation configurations by key in one static map shared by all callers; a null
 * key or a key with no entry yields null.
 */
package com.alvilin.instrumentation;

import com.alvilin.core.config.server.InstrumentationConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookup of instrumentation configurations by key.
 */
public class InstrumentationRegistry
{
    private static final Map configsByKey = new HashMap();

    public static InstrumentationConfig getConfigByKey(String key)
    {
        if (key==null) { return null; }
        return (InstrumentationConfig)configsByKey.get(key);
    }

}
