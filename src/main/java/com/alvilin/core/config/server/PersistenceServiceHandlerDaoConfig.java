/*
 * Holds a thread-safety flag and a class name for a handler's DAO as a serializable bean; the flag
 * is false and the name null until set.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class PersistenceServiceHandlerDaoConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean isThreadSafe;
    private String className;

    /**
     * Named with a doubled "Is" so the JavaBeans property is isThreadSafe, matching
     * setIsThreadSafe.
     */
    public boolean isIsThreadSafe()
    {
        return isThreadSafe;
    }

    public void setIsThreadSafe(boolean isThreadSafe)
    {
        this.isThreadSafe = isThreadSafe;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }
}
