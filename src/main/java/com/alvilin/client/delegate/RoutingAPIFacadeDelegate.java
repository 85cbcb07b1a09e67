package com.alvilin.client.delegate;

import com.alvilin.server.ejb.psapi.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.core.AlraNoException;
import java.util.List;

/**
 * Client-side face of the RoutingAPIFacade service; RoutingAPIFacadeCore is its in-process implementation.
 */
public interface RoutingAPIFacadeDelegate extends AbstractDelegate
{
    /**
     * The final on bpdInstanceId binds only implementations, not callers or the contract.
     */
    List<String> routeToken(int action, final BPDInstanceId bpdInstanceId, String targetFlowObjectId, String sourceFlowObjectId) throws AlraNoException;

}
