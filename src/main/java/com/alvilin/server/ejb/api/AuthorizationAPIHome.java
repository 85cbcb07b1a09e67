/*
 * Remote home interface whose create method hands out the authorization API's remote object.
 */
package com.alvilin.server.ejb.api;

import java.rmi.RemoteException;

/**
 * Authorization API
 */

public interface AuthorizationAPIHome extends javax.ejb.EJBHome
{

    AuthorizationAPIInterface create() throws RemoteException, javax.ejb.CreateException;
}
