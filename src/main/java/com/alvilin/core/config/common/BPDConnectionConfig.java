/*
 * Groups the settings of one named connection: three sub-beans, each holding a factory class name,
 * plus the name that BPDComponentsConfig.findConnectionByName matches.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class BPDConnectionConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Each sub-bean starts as an empty instance, so getDao(), getWorker() and getModel() are not
     * null unless a setter is given null. The factoryClass inside each one is still null until
     * set.
     */
    private BPDConnectionDAOConfig dao = new BPDConnectionDAOConfig();
    private BPDConnectionWorkerConfig worker = new BPDConnectionWorkerConfig();
    private BPDConnectionModelConfig model = new BPDConnectionModelConfig();

    public BPDConnectionDAOConfig getDao()
    {
        return dao;
    }

    public void setDao(BPDConnectionDAOConfig dao)
    {
        this.dao = dao;
    }

    public BPDConnectionWorkerConfig getWorker()
    {
        return worker;
    }

    public void setWorker(BPDConnectionWorkerConfig worker)
    {
        this.worker = worker;
    }

    public BPDConnectionModelConfig getModel()
    {
        return model;
    }

    public void setModel(BPDConnectionModelConfig model)
    {
        this.model = model;
    }
    /**
     * Stays null until set, and an entry with a null name is never found by name.
     */
    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
