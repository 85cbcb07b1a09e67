/*
 * Home interface whose create() yields the TaskInterface remote component.
 */
package com.alvilin.server.ejb.task;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TaskHome extends EJBHome {
    public TaskInterface create() throws RemoteException, CreateException;
}
