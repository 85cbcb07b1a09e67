/*
 * Describes one named component read from the settings file: four factory blocks plus optional
 * name/value parameters. ProcessItemComponentsConfig.getComponentByName finds an instance by its
 * name, and getParameterValue then reads a single parameter from it.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class ProcessItemComponentConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Created eagerly, like the three factories below, so these getters return non-null objects
     * until a setter receives null.
     */
    private FactoryConfig webUiFactory = new FactoryConfig();
    private FactoryConfig daoFactory = new FactoryConfig();
    private FactoryConfig workerFactory = new FactoryConfig();
    private FactoryConfig persistentObjectFactory = new FactoryConfig();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public FactoryConfig getWebUiFactory()
    {
        return webUiFactory;
    }

    public void setWebUiFactory(FactoryConfig webUiFactory)
    {
        this.webUiFactory = webUiFactory;
    }

    public FactoryConfig getDaoFactory()
    {
        return daoFactory;
    }

    public void setDaoFactory(FactoryConfig daoFactory)
    {
        this.daoFactory = daoFactory;
    }

    public FactoryConfig getWorkerFactory()
    {
        return workerFactory;
    }

    public void setWorkerFactory(FactoryConfig workerFactory)
    {
        this.workerFactory = workerFactory;
    }

    public FactoryConfig getPersistentObjectFactory()
    {
        return persistentObjectFactory;
    }

    public void setPersistentObjectFactory(FactoryConfig persistentObjectFactory)
    {
        this.persistentObjectFactory = persistentObjectFactory;
    }
    private NameValueConfig[] parameter;

    public NameValueConfig[] getParameter()
    {
        return parameter;
    }

    public void setParameter(NameValueConfig[] parameter)
    {
        this.parameter = parameter;
    }

    /** The value of the named parameter, or null when it is not configured. */
    public String getParameterValue(String name)
    {
        // Scans in array order and returns the first entry whose name equals the argument, so
        // entries a=1 then a=2 give 1 for a. A null array, a null argument or no match gives null,
        // as does a match holding a null value; entries with a null name are skipped, but the
        // elements themselves must be non-null.
        if (parameter != null)
            for (NameValueConfig p : parameter)
                if (p.getName() != null && p.getName().equals(name))
                    return p.getValue();
        return null;
    }
}
