/*
 * EJB home interface; create returns a remote EventQueueManager bean reference.
 */
package com.alvilin.server.ejb.eventmgr;

public interface EventQueueManagerHome
   extends javax.ejb.EJBHome
{
	public EventQueueManager create()
		throws java.rmi.RemoteException, javax.ejb.CreateException;

}
