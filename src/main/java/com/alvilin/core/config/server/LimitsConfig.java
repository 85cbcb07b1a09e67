/*
 * Groups five LimitConfig pairs: rows read, data retrieved, saved and sent symbol table sizes, and
 * tasks sent. Each starts as a separate empty LimitConfig whose soft and hard values are 0.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class LimitsConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Each limit gets its own instance, so editing one never changes another;
     * getRowsRead().setSoft(100) alters this stored object in place, because the getter returns
     * the held reference.
     */
    private LimitConfig rowsRead = new LimitConfig();
    private LimitConfig dataRetrieved = new LimitConfig();
    private LimitConfig savedSymbolTableSize = new LimitConfig();
    private LimitConfig sentSymbolTableSize = new LimitConfig();
    private LimitConfig numberOfTasksSent = new LimitConfig();

    public LimitConfig getRowsRead()
    {
        return rowsRead;
    }

    /**
     * Replaces the whole pair; passing null makes getRowsRead return null afterwards.
     */
    public void setRowsRead(LimitConfig rowsRead)
    {
        this.rowsRead = rowsRead;
    }

    public LimitConfig getDataRetrieved()
    {
        return dataRetrieved;
    }

    public void setDataRetrieved(LimitConfig dataRetrieved)
    {
        this.dataRetrieved = dataRetrieved;
    }

    public LimitConfig getSavedSymbolTableSize()
    {
        return savedSymbolTableSize;
    }

    public void setSavedSymbolTableSize(LimitConfig savedSymbolTableSize)
    {
        this.savedSymbolTableSize = savedSymbolTableSize;
    }

    public LimitConfig getSentSymbolTableSize()
    {
        return sentSymbolTableSize;
    }

    public void setSentSymbolTableSize(LimitConfig sentSymbolTableSize)
    {
        this.sentSymbolTableSize = sentSymbolTableSize;
    }

    public LimitConfig getNumberOfTasksSent()
    {
        return numberOfTasksSent;
    }

    public void setNumberOfTasksSent(LimitConfig numberOfTasksSent)
    {
        this.numberOfTasksSent = numberOfTasksSent;
    }
}
