package com.alvilin.server.ejb.office;

/**
* This is the Home interface for OfficeServices.
*/
public interface OfficeServicesHome
    extends javax.ejb.EJBHome
{

    /**
     * Each call yields a fresh remote reference. Failures surface as CreateException or
     * RemoteException.
     */
    public com.alvilin.server.ejb.office.OfficeServices create()
        throws java.rmi.RemoteException, javax.ejb.CreateException;
}
