package com.alvilin.server.ejb.psapi;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the ServerInfoAPIFacadeBean session bean (JNDI name ejb/ServerInfoAPIFacade).
 */
public interface ServerInfoAPIFacadeHome extends EJBHome
{
    /**
     * Returns a remote reference to a new ServerInfoAPIFacadeBean, whose ejbCreate does nothing.
     */
    ServerInfoAPIFacade create() throws RemoteException, CreateException;
}
