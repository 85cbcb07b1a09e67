package com.alvilin.server.ejb.tracking;

import com.alvilin.core.AlraNoException;

import java.rmi.RemoteException;

/**
 * Remote interface of the DataTransfer bean: moves the queued tracking data to the performance server.
 */
public interface DataTransfer extends javax.ejb.EJBObject
{
    /**
     * Takes no arguments and returns nothing; failures reach the caller as RemoteException or
     * AlraNoException.
     */
    public void transferData() throws RemoteException, AlraNoException;
}
