/*
 * Home interface; create returns the remote ScoreboardAPIInterface object.
 */
package com.alvilin.server.ejb.api;

import java.rmi.RemoteException;

/**
 * Scoreboard API
 */

public interface ScoreboardAPIHome extends javax.ejb.EJBHome
{

    ScoreboardAPIInterface create() throws RemoteException, javax.ejb.CreateException;
}
