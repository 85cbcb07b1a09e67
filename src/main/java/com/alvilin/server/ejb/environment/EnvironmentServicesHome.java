/*
 * EJB home interface; create returns a remote EnvironmentServices bean reference.
 */
package com.alvilin.server.ejb.environment;

public interface EnvironmentServicesHome
   extends javax.ejb.EJBHome
{
	public EnvironmentServices create()
		throws java.rmi.RemoteException, javax.ejb.CreateException;

}
