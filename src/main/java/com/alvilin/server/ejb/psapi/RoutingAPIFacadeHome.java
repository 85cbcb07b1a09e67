package com.alvilin.server.ejb.psapi;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the RoutingAPIFacadeBean session bean (JNDI name ejb/RoutingAPIFacade).
 */
public interface RoutingAPIFacadeHome extends EJBHome
{
    RoutingAPIFacade create() throws RemoteException, CreateException;
}
