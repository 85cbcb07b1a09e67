/*
 * EJB home interface; its create method hands callers a new ClientServices remote object.
 */
package com.alvilin.server.ejb.clientservices;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for client services.
 */

public interface ClientServicesHome extends EJBHome
{

    public ClientServices create()
        throws RemoteException, CreateException;
}
