package com.alvilin.server.ejb.psapi;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the ProcessAPIFacadeBean session bean (JNDI name ejb/ProcessAPIFacade).
 */
public interface ProcessAPIFacadeHome extends EJBHome
{
    /**
     * Each call yields a new remote reference, and failures arrive as RemoteException or
     * CreateException.
     */
    ProcessAPIFacade create() throws RemoteException, CreateException;
}
