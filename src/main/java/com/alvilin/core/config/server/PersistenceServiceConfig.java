/*
 * Carries the persistence handler settings array as a serializable bean; the setter stores the
 * given array reference and the getter hands that same reference back unchanged.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class PersistenceServiceConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Stays null until setHandler runs, so callers must expect null as well as an empty array.
     */
    private PersistenceServiceHandlerConfig[] handler;

    public PersistenceServiceHandlerConfig[] getHandler()
    {
        return handler;
    }

    public void setHandler(PersistenceServiceHandlerConfig[] handler)
    {
        this.handler = handler;
    }
}
