/*
 * Home interface whose create() returns an InternalGroups remote reference, or throws
 * CreateException.
 */
package com.alvilin.server.ejb.security;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface InternalGroupsHome extends EJBHome {
    InternalGroups create() throws RemoteException, CreateException;
}
