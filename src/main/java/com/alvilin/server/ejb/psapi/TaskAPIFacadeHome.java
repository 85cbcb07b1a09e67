package com.alvilin.server.ejb.psapi;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the TaskAPIFacadeBean session bean (JNDI name ejb/TaskAPIFacade).
 */
public interface TaskAPIFacadeHome extends EJBHome
{
    /**
     * Container-implemented factory; each call yields a remote TaskAPIFacade reference.
     */
    TaskAPIFacade create() throws RemoteException, CreateException;
}
