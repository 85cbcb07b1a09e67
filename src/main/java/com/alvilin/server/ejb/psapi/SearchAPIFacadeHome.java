package com.alvilin.server.ejb.psapi;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the SearchAPIFacadeBean session bean (JNDI name ejb/SearchAPIFacade).
 */
public interface SearchAPIFacadeHome extends EJBHome
{
    /**
     * Returns a remote reference to a new session bean; creation failures surface as
     * CreateException.
     */
    SearchAPIFacade create() throws RemoteException, CreateException;
}
