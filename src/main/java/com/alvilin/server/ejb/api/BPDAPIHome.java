/*
 * Home interface; create returns the remote BPDAPIInterface object.
 */
package com.alvilin.server.ejb.api;

import java.rmi.RemoteException;

/**
 * BPD API
 */

public interface BPDAPIHome extends javax.ejb.EJBHome
{

    BPDAPIInterface create() throws RemoteException, javax.ejb.CreateException;
}
