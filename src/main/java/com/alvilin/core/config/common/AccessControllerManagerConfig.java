/*
 * Holds a class-name setting and a list of strings, both set through the setters when
 * TWConfiguration loads the settings file.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class AccessControllerManagerConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String managerClass;
    /**
     * Stays null unless the settings give it. The getter returns this same array, so writes into
     * it change the shared settings.
     */
    private String[] accessController;

    public String getManagerClass()
    {
        return managerClass;
    }

    public void setManagerClass(String managerClass)
    {
        this.managerClass = managerClass;
    }

    public String[] getAccessController()
    {
        return accessController;
    }

    public void setAccessController(String[] accessController)
    {
        this.accessController = accessController;
    }
}
