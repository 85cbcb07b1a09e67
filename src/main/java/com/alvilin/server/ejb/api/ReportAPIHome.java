/*
 * Home interface whose create method returns the remote ReportAPIInterface object.
 */
package com.alvilin.server.ejb.api;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

/**
 * Report API
 */
public interface ReportAPIHome extends javax.ejb.EJBHome
{

    ReportAPIInterface create()
        throws RemoteException, CreateException;

}
