/*
 * Home interface whose create method returns the remote RuntimeErrorAPIInterface object.
 */
package com.alvilin.server.ejb.api;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

/**
 * Runtime Error API
 */
public interface RuntimeErrorAPIHome extends javax.ejb.EJBHome
{

    RuntimeErrorAPIInterface create()
        throws RemoteException, CreateException;

}
