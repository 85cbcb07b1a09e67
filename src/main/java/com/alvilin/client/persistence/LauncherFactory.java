/*
 * Singleton factory for Launcher objects. create and createLauncher both return a new empty
 * Launcher, and getPOType reports the Launcher type to the unversioned base factory.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;

public class LauncherFactory extends AbstractUnversionedPOFactory<POType.Launcher, Launcher>
{

    public static final int FIND_BY_USER_ID = 1;

    static LauncherFactory factory = new LauncherFactory();

    private LauncherFactory()
    {
    }

    public static LauncherFactory getInstance()
    {
        return factory;
    }

    /**
     * Returns the Launcher POType
     *
     * @return POType.Launcher
     */
    protected POType.Launcher getPOType()
    {
        return POType.Launcher;
    }

    public Launcher createLauncher()
    {
        return create();
    }

    public Launcher create()
    {
        return new Launcher();
    }

}
