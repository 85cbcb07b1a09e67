/*
 * Gets the database date by forwarding getDatabaseDate to a core that FacadeBeanCaller supplies on
 * each call. It uses the core name, the ejb/ServerInfoAPIFacade bean name and the
 * ServerInfoAPIFacadeHome class, and returns the Date it gets back.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.psapi.*;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import java.util.Date;

/**
 * Calls ServerInfoAPIFacadeCore: inside the core directly, elsewhere through its session bean
 * (ejb/ServerInfoAPIFacade, see FacadeBeanCaller).
 */
public class ServerInfoAPIFacadeDelegateDefault implements ServerInfoAPIFacadeDelegate
{
    private static final String CORE_NAME = "ServerInfoAPIFacadeCore";

    public ServerInfoAPIFacadeDelegateDefault()
    {
    }

    protected ServerInfoAPIFacadeDelegate getCore()
    {
        return FacadeBeanCaller.create(ServerInfoAPIFacadeDelegate.class, CORE_NAME, "ejb/ServerInfoAPIFacade", com.alvilin.server.ejb.psapi.ServerInfoAPIFacadeHome.class);
    }

    public Date getDatabaseDate() throws AlraNoException
    {
        return getCore().getDatabaseDate();
    }

}
