package com.alvilin.server.ejb.psapi;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.RoutingAPIFacadeDelegate;
import com.alvilin.core.AlraNoException;
import java.rmi.RemoteException;
import java.util.List;
import javax.ejb.EJBObject;

/**
 * Remote interface of the RoutingAPIFacadeBean session bean: its business methods, each forwarded to
 * RoutingAPIFacadeCore within an EJB call of the caller.
 */
public interface RoutingAPIFacade extends EJBObject
{
    /**
     * Returns the ids of tasks found where new tokens were placed. The action value picks the kind
     * of routing.
     */
    List<String> routeToken(int action, BPDInstanceId bpdInstanceId, String targetFlowObjectId, String sourceFlowObjectId) throws RemoteException, AlraNoException;
}
