package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class BeanSerializationEngineConfig implements java.io.Serializable
{
    /**
     * Fixed version id; changing it stops instances serialized under the old id from
     * deserializing.
     */
    private static final long serialVersionUID = 1L;



    private ClassMappingConfig[] handler;

    public ClassMappingConfig[] getHandler()
    {
        return handler;
    }

    public void setHandler(ClassMappingConfig[] handler)
    {
        this.handler = handler;
    }

    /** The class configured for that key, or null when none is (or it cannot be loaded). */
    public Class findHandlerClass(String key)
    {
        // A null array means no handlers are configured, so the method returns null.
        if (handler != null)
            for (ClassMappingConfig c : handler)
                if (c.getKey() != null && c.getKey().equals(key))
                {
                    try
                    {
                        // The class is loaded and initialized through the calling thread's context
                        // class loader, so the result can differ between threads.
                        return Class.forName(c.getJavaClass(), true, Thread.currentThread().getContextClassLoader());
                    }
                    catch (ClassNotFoundException e)
                    {
                        // A class that cannot be found gives the same null as a missing key, so
                        // callers cannot tell the two apart.
                        return null;
                    }
                }
        return null;
    }
}
