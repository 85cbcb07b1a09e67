/*
 * Home interface whose create() returns a DynamicGroups remote reference, or throws
 * CreateException.
 */
package com.alvilin.server.ejb.security;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface DynamicGroupsHome extends EJBHome {
    DynamicGroups create() throws RemoteException, CreateException;
}
