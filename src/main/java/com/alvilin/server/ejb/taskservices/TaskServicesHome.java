/*
 * Home interface: clients call create() to obtain a TaskServicesInterface remote component.
 */
package com.alvilin.server.ejb.taskservices;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TaskServicesHome extends EJBHome {
    public TaskServicesInterface create() throws RemoteException, CreateException;
}
