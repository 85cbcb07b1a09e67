package com.alvilin.server.ejb.persistence;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the persistence services bean, bound as ejb/PersistenceServices.
 */
public interface PersistenceServicesHome extends EJBHome {

    /**
     * Creates a PersistenceServices bean through the container.
     */
    PersistenceServices create() throws RemoteException, CreateException;

}
