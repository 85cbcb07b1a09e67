/*
 * Forwards routeToken to a core obtained from FacadeBeanCaller, which is given the interface type,
 * the core name, the bean name and the home interface class. The int action code and the two flow
 * object ids pass through unchanged, and the list of strings comes back exactly as the core
 * returns it.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.psapi.*;
import com.alvilin.core.Registry;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.core.AlraNoException;
import java.util.List;

/**
 * Calls RoutingAPIFacadeCore: inside the core directly, elsewhere through its session bean
 * (ejb/RoutingAPIFacade, see FacadeBeanCaller).
 */
public class RoutingAPIFacadeDelegateDefault implements RoutingAPIFacadeDelegate
{
    private static final String CORE_NAME = "RoutingAPIFacadeCore";

    public RoutingAPIFacadeDelegateDefault()
    {
    }

    protected RoutingAPIFacadeDelegate getCore()
    {
        return FacadeBeanCaller.create(RoutingAPIFacadeDelegate.class, CORE_NAME, "ejb/RoutingAPIFacade", com.alvilin.server.ejb.psapi.RoutingAPIFacadeHome.class);
    }

    public List<String> routeToken(int action, final BPDInstanceId bpdInstanceId, String targetFlowObjectId, String sourceFlowObjectId) throws AlraNoException
    {
        return getCore().routeToken(action, bpdInstanceId, targetFlowObjectId, sourceFlowObjectId);
    }

}
