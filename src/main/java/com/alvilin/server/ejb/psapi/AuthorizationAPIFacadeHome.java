package com.alvilin.server.ejb.psapi;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the AuthorizationAPIFacadeBean session bean (JNDI name ejb/AuthorizationAPIFacade).
 */
public interface AuthorizationAPIFacadeHome extends EJBHome
{
    /**
     * CreateException signals that the container could not create the bean instance for this call.
     */
    AuthorizationAPIFacade create() throws RemoteException, CreateException;
}
