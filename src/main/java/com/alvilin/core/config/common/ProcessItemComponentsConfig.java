package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class ProcessItemComponentsConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;



    /**
     * Null until set.
     */
    private ProcessItemComponentConfig[] component;

    public ProcessItemComponentConfig[] getComponent()
    {
        return component;
    }

    public void setComponent(ProcessItemComponentConfig[] component)
    {
        this.component = component;
    }

    /** The configured component of that name, or null. */
    public ProcessItemComponentConfig getComponentByName(String name)
    {
        // Case-sensitive; of two components with the same name only the first is found. Elements
        // must be non-null, since each one is dereferenced.
        if (component != null)
            for (ProcessItemComponentConfig c : component)
                if (c.getName() != null && c.getName().equals(name))
                    return c;
        return null;
    }
}
