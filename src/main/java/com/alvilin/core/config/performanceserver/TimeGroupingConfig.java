/*
 * Pairs a time grouping's name with an SQL text, both plain strings set through the setters and
 * read back unchanged; either stays null until set.
 */
package com.alvilin.core.config.performanceserver;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class TimeGroupingConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String sql;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getSql()
    {
        return sql;
    }

    public void setSql(String sql)
    {
        this.sql = sql;
    }
}
