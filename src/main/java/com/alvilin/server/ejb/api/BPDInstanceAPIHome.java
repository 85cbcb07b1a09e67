/*
 * Home interface whose create method yields a remote BPDInstanceAPIInterface instance.
 */
package com.alvilin.server.ejb.api;

import java.rmi.RemoteException;

/**
 * BPD Instance API
 */
public interface BPDInstanceAPIHome extends javax.ejb.EJBHome
{

    BPDInstanceAPIInterface create() throws RemoteException, javax.ejb.CreateException;
}
