package com.alvilin.core.config.common;

/**
 * A name/value pair of the settings file (a component or factory parameter).
 */
public class NameValueConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Either field may be null. The lookups in FactoryConfig and ProcessItemComponentConfig skip
     * entries whose name is null.
     */
    private String name;
    private String value;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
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
