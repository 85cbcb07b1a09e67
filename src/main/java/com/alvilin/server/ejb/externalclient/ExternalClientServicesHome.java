package com.alvilin.server.ejb.externalclient;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the ExternalClientServicesBean session bean (JNDI name ejb/ExternalClientServices).
 */
public interface ExternalClientServicesHome extends EJBHome
{
    /**
     * Clients call this to obtain the ExternalClientServices remote interface from the container.
     */
    ExternalClientServices create() throws RemoteException, CreateException;
}
