/*
 * Home interface whose create method obtains a remote ReflectionServices bean.
 */
package com.alvilin.server.ejb.reflection;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ReflectionServicesHome extends EJBHome
{
    ReflectionServices create() throws RemoteException, CreateException;
}
