package com.alvilin.client.delegate;

import com.alvilin.server.ejb.psapi.*;
import com.alvilin.core.Registry;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.core.AlraNoException;
import java.util.List;

/**
 * Calls RoutingAPIFacadeCore in-process through the Registry; this service has no remote bean, so every
 * caller, inside or outside the core, reaches the same core object.
 */
public class RoutingAPIFacadeDelegateDefault implements RoutingAPIFacadeDelegate
{
    private static final String CORE_NAME = "RoutingAPIFacadeCore";

    public RoutingAPIFacadeDelegateDefault()
    {
    }

    protected RoutingAPIFacadeDelegate getCore()
    {
        return (RoutingAPIFacadeDelegate) Registry.getInstance().getEjbCore(CORE_NAME, RoutingAPIFacadeDelegate.class);
    }

    public List<String> routeToken(int action, final BPDInstanceId bpdInstanceId, String targetFlowObjectId, String sourceFlowObjectId) throws AlraNoException
    {
        return getCore().routeToken(action, bpdInstanceId, targetFlowObjectId, sourceFlowObjectId);
    }

}
