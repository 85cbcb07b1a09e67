/*
 * Home interface; create returns the remote TaskAPIInterface object.
 */
package com.alvilin.server.ejb.api;

import java.rmi.RemoteException;

/**
 * Task API
 */
public interface TaskAPIHome extends javax.ejb.EJBHome
{

    TaskAPIInterface create() throws RemoteException, javax.ejb.CreateException;
}
