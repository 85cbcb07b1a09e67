/*
 * EJB home interface; create returns a remote EventMgrInterface bean reference.
 */
package com.alvilin.server.ejb.eventmgr;

public interface EventMgrHome extends javax.ejb.EJBHome
{
    public EventMgrInterface create() throws java.rmi.RemoteException, javax.ejb.CreateException;
}
