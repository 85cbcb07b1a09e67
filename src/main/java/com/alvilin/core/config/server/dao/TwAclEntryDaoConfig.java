/*
 * Holds two named text values as bean properties. Each getter returns what its setter last stored,
 * null until then, with no checks.
 */
package com.alvilin.core.config.server.dao;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class TwAclEntryDaoConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * These fields are independent: setting one never fills or clears the other, so each must be
     * set separately.
     */
    private String findByObjectAndUserIds;
    private String findByObjectAndGroupIds;

    public String getFindByObjectAndUserIds()
    {
        return findByObjectAndUserIds;
    }

    public void setFindByObjectAndUserIds(String findByObjectAndUserIds)
    {
        this.findByObjectAndUserIds = findByObjectAndUserIds;
    }

    public String getFindByObjectAndGroupIds()
    {
        return findByObjectAndGroupIds;
    }

    public void setFindByObjectAndGroupIds(String findByObjectAndGroupIds)
    {
        this.findByObjectAndGroupIds = findByObjectAndGroupIds;
    }
}
