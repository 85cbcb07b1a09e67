package com.alvilin.server.ejb.tracking;

/**
 * Home interface of the DataTransfer bean (DataTransferBean), bound under ejb/DataTransfer.
 */
public interface DataTransferHome extends javax.ejb.EJBHome
{
    /**
     * Takes no arguments; each call returns a DataTransfer remote reference.
     */
    public DataTransfer create() throws java.rmi.RemoteException, javax.ejb.CreateException;
}
