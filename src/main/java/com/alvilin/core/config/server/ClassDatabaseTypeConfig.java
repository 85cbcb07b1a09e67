/*
 * Pairs an id with a database type string; both are plain fields set and read through bean
 * accessors, and both stay null until set.
 */
package com.alvilin.core.config.server;

public class ClassDatabaseTypeConfig implements java.io.Serializable
{

    private String id;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    private String dbtype;

    public String getDbtype()
    {
        return dbtype;
    }

    public void setDbtype(String dbtype)
    {
        this.dbtype = dbtype;
    }
}
