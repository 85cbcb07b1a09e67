/*
 * Groups the settings of one named flow component: three sub-beans, each holding a factory class
 * name, plus the name that BPDComponentsConfig.findFlowComponentByName matches.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class BPDFlowComponentConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The sub-beans start as empty instances, so the getters do not return null unless a setter is
     * given null. The factoryClass inside each one stays null until set.
     */
    private BPDFlowComponentDAOConfig dao = new BPDFlowComponentDAOConfig();
    private BPDFlowComponentWorkerConfig worker = new BPDFlowComponentWorkerConfig();
    private BPDFlowComponentModelConfig model = new BPDFlowComponentModelConfig();

    public BPDFlowComponentDAOConfig getDao()
    {
        return dao;
    }

    public void setDao(BPDFlowComponentDAOConfig dao)
    {
        this.dao = dao;
    }

    public BPDFlowComponentWorkerConfig getWorker()
    {
        return worker;
    }

    public void setWorker(BPDFlowComponentWorkerConfig worker)
    {
        this.worker = worker;
    }

    public BPDFlowComponentModelConfig getModel()
    {
        return model;
    }

    public void setModel(BPDFlowComponentModelConfig model)
    {
        this.model = model;
    }
    /**
     * Stays null until set, and entries with a null name are never found by
     * findFlowComponentByName.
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
