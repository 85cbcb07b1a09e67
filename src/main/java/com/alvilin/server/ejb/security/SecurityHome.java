/*
 * Home interface whose create() returns a SecurityInterface remote reference, or throws
 * CreateException.
 */
package com.alvilin.server.ejb.security;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SecurityHome extends EJBHome {
    SecurityInterface create() throws RemoteException, CreateException;
}
