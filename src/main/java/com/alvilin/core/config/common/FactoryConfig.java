package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class FactoryConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String className;

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }
    /**
     * Null, not empty, when no parameters are set; getParameterValue copes with both.
     */
    private NameValueConfig[] parameter;

    public NameValueConfig[] getParameter()
    {
        return parameter;
    }

    public void setParameter(NameValueConfig[] parameter)
    {
        this.parameter = parameter;
    }

    /** The value of the named parameter, or null when it is not configured. */
    public String getParameterValue(String name)
    {
        // Exact, case-sensitive match where the first duplicate wins. Entries with a null name are
        // skipped, and a null argument finds nothing.
        if (parameter != null)
            for (NameValueConfig p : parameter)
                if (p.getName() != null && p.getName().equals(name))
                    return p.getValue();
        return null;
    }
}
