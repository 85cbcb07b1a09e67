package com.alvilin.server.ejb.psapi;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the UserGroupAPIFacadeBean session bean (JNDI name ejb/UserGroupAPIFacade).
 */
public interface UserGroupAPIFacadeHome extends EJBHome
{
    UserGroupAPIFacade create() throws RemoteException, CreateException;
}
