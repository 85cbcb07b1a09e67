/*
 * Describes one persistence handler: a type and class name, a thread-safety flag, extra
 * properties, cache names to notify on update, and a nested DAO settings bean. Both arrays are
 * kept by reference and start null. The DAO bean starts as an empty instance, so getDao never
 * returns null unless setDao is given null.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class PersistenceServiceHandlerConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String[] jmsCacheToNotifyOnUpdate;
    private String type;
    /**
     * Preset to an empty instance so nested DAO values can be filled in place without first
     * calling setDao.
     */
    private PersistenceServiceHandlerDaoConfig dao = new PersistenceServiceHandlerDaoConfig();
    private PropertyConfig[] property;
    private boolean isThreadSafe;
    private String className;

    public String[] getJmsCacheToNotifyOnUpdate()
    {
        return jmsCacheToNotifyOnUpdate;
    }

    public void setJmsCacheToNotifyOnUpdate(String[] jmsCacheToNotifyOnUpdate)
    {
        this.jmsCacheToNotifyOnUpdate = jmsCacheToNotifyOnUpdate;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public PersistenceServiceHandlerDaoConfig getDao()
    {
        return dao;
    }

    public void setDao(PersistenceServiceHandlerDaoConfig dao)
    {
        this.dao = dao;
    }

    public PropertyConfig[] getProperty()
    {
        return property;
    }

    public void setProperty(PropertyConfig[] property)
    {
        this.property = property;
    }

    /**
     * The doubled "Is" makes the JavaBeans property name isThreadSafe, the same name
     * setIsThreadSafe maps to.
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
