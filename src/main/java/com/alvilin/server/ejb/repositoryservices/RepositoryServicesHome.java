/*
 * Home interface whose single create() method gives remote clients RepositoryServices stubs.
 */
package com.alvilin.server.ejb.repositoryservices;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface RepositoryServicesHome extends EJBHome
{

	public RepositoryServices create() throws RemoteException, CreateException;

}
