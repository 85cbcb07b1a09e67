/*
 * EJB home interface; create returns a remote LogWatcherInterface bean reference.
 */
package com.alvilin.server.ejb.logwatch;

public interface LogWatcherHome
   extends javax.ejb.EJBHome
{
	public LogWatcherInterface create()
		throws java.rmi.RemoteException, javax.ejb.CreateException;

}
