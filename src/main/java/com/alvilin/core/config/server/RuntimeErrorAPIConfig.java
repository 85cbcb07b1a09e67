/*
 * Bundles five query strings for finding, adding and removing errors as independent bean
 * properties; each setter stores its argument as given and each getter returns it, null until set.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class RuntimeErrorAPIConfig implements java.io.Serializable
{
    /**
     * A fixed ID keeps older serialized copies readable when a query field is added or removed.
     */
    private static final long serialVersionUID = 1L;

    private String findAllErrorsQuery;
    /**
     * The by-instance-id and by-id finders are separate properties; setting one never fills the
     * other.
     */
    private String findErrorByInstanceIdQuery;
    private String findErrorByIdQuery;
    /**
     * Insert and delete strings are held like the finders; the class runs no statements itself.
     */
    private String insertErrorQuery;
    private String deleteErrorQuery;

    public String getFindAllErrorsQuery()
    {
        return findAllErrorsQuery;
    }

    public void setFindAllErrorsQuery(String findAllErrorsQuery)
    {
        this.findAllErrorsQuery = findAllErrorsQuery;
    }

    public String getFindErrorByInstanceIdQuery()
    {
        return findErrorByInstanceIdQuery;
    }

    public void setFindErrorByInstanceIdQuery(String findErrorByInstanceIdQuery)
    {
        this.findErrorByInstanceIdQuery = findErrorByInstanceIdQuery;
    }

    public String getFindErrorByIdQuery()
    {
        return findErrorByIdQuery;
    }

    public void setFindErrorByIdQuery(String findErrorByIdQuery)
    {
        this.findErrorByIdQuery = findErrorByIdQuery;
    }

    public String getInsertErrorQuery()
    {
        return insertErrorQuery;
    }

    public void setInsertErrorQuery(String insertErrorQuery)
    {
        this.insertErrorQuery = insertErrorQuery;
    }

    public String getDeleteErrorQuery()
    {
        return deleteErrorQuery;
    }

    public void setDeleteErrorQuery(String deleteErrorQuery)
    {
        this.deleteErrorQuery = deleteErrorQuery;
    }
}
