/*
 * Home interface whose create method yields a remote BPDDocumentAPIInterface instance.
 */
package com.alvilin.server.ejb.api;

import java.rmi.RemoteException;

/**
 * BPD Document API
 */
public interface BPDDocumentAPIHome extends javax.ejb.EJBHome
{

    BPDDocumentAPIInterface create() throws RemoteException, javax.ejb.CreateException;
}
