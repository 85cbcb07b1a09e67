package com.alvilin.core.config.server;

/**
 * A key mapped to a Java class name in the settings file.
 */
public class ClassMappingConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * findHandlerClass compares key with case-sensitive equals and passes javaClass to
     * Class.forName.
     */
    private String key;
    private String javaClass;

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getJavaClass()
    {
        return javaClass;
    }

    public void setJavaClass(String javaClass)
    {
        this.javaClass = javaClass;
    }
}
