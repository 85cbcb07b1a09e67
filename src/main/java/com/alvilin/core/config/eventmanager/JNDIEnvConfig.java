/*
 * One key/value entry of the env array in JNDIConfig; both strings start null and are kept as
 * given, and nothing here checks that keys are unique.
 */
package com.alvilin.core.config.eventmanager;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class JNDIEnvConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String key;
    private String value;

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
