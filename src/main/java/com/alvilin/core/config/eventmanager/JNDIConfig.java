package com.alvilin.core.config.eventmanager;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class JNDIConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null when no environment entries are set; order and repeated keys are kept as given.
     */
    private JNDIEnvConfig[] env;

    public JNDIEnvConfig[] getEnv()
    {
        return env;
    }

    public void setEnv(JNDIEnvConfig[] env)
    {
        this.env = env;
    }
}
