/*
 * Home interface whose create() returns a RuntimeServices remote reference, or throws
 * CreateException.
 */
package com.alvilin.server.ejb.runtime;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface RuntimeServicesHome extends EJBHome {

    RuntimeServices create() throws RemoteException, CreateException;

}
