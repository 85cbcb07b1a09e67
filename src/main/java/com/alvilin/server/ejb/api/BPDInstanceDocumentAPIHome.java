/*
 * Home interface whose create method yields a remote BPDInstanceDocumentAPIInterface for instance
 * documents.
 */
package com.alvilin.server.ejb.api;

import java.rmi.RemoteException;

/**
 * BPD Instance Document API
 */
public interface BPDInstanceDocumentAPIHome extends javax.ejb.EJBHome
{

    BPDInstanceDocumentAPIInterface create() throws RemoteException, javax.ejb.CreateException;
}
