package com.alvilin.server.ejb.analysis;

/**
* This is the Home interface for HistoricalDataRetrievalService. 
*/
public interface HistoricalDataRetrievalServiceHome
    extends javax.ejb.EJBHome
{

    /**
     * Each call yields a fresh remote reference. Failures surface as CreateException or
     * RemoteException.
     */
    public com.alvilin.server.ejb.analysis.HistoricalDataRetrievalService create()
        throws java.rmi.RemoteException, javax.ejb.CreateException;
}
