/*
 * Home interface whose create() returns a TemporaryGroups remote component.
 */
package com.alvilin.server.ejb.security;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TemporaryGroupsHome extends EJBHome {
    TemporaryGroups create() throws RemoteException, CreateException;
}
