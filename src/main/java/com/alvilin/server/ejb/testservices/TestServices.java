package com.alvilin.server.ejb.testservices;

import com.alvilin.core.AlraNoException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Internal AlraNo ejb used for running developer tests.
 */
public interface TestServices extends EJBObject
{
    /**
     * Delete all process instances and tasks from the server.
     */
    void deleteAllProcessInstancesAndTasks() throws RemoteException, AlraNoException;

}
