/*
 * Home interface whose create() returns an AuthorizationService remote reference, or throws
 * CreateException.
 */
package com.alvilin.server.ejb.security;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AuthorizationServiceHome extends EJBHome {

    AuthorizationService create() throws RemoteException, CreateException;

}
