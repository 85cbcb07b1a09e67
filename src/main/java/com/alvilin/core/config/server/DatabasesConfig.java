/*
 * Holds one nested DatabaseConfig behind a single getter and setter pair, so the object can be
 * swapped as a whole.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class DatabasesConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Created eagerly, so getDefaultDatabase returns an object before any setter runs, unless null
     * is later set.
     */
    private DatabaseConfig defaultDatabase = new DatabaseConfig();

    public DatabaseConfig getDefaultDatabase()
    {
        return defaultDatabase;
    }

    public void setDefaultDatabase(DatabaseConfig defaultDatabase)
    {
        this.defaultDatabase = defaultDatabase;
    }
}
