/*
 * Home interface whose create() hands clients a SecurityProvider remote bean.
 */
package com.alvilin.server.ejb.security;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SecurityProviderHome extends EJBHome {
    SecurityProvider create() throws RemoteException, CreateException;
}
