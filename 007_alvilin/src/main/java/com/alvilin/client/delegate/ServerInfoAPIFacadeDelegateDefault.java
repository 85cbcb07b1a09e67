package com.alvilin.client.delegate;

import com.alvilin.server.ejb.psapi.*;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import java.util.Date;

/**
 * Calls ServerInfoAPIFacadeCore in-process through the Registry; this service has no remote bean, so every
 * caller, inside or outside the core, reaches the same core object.
 */
public class ServerInfoAPIFacadeDelegateDefault implements ServerInfoAPIFacadeDelegate
{
    private static final String CORE_NAME = "ServerInfoAPIFacadeCore";

    public ServerInfoAPIFacadeDelegateDefault()
    {
    }

    protected ServerInfoAPIFacadeDelegate getCore()
    {
        return (ServerInfoAPIFacadeDelegate) Registry.getInstance().getEjbCore(CORE_NAME, ServerInfoAPIFacadeDelegate.class);
    }

    public Date getDatabaseDate() throws AlraNoException
    {
        return getCore().getDatabaseDate();
    }

}
