/*
 * EJB home interface; create returns a remote ExportImportServiceInterface bean reference.
 */
package com.alvilin.server.ejb.expimp;

public interface ExportImportServiceHome extends javax.ejb.EJBHome
{
	public ExportImportServiceInterface create() throws java.rmi.RemoteException, javax.ejb.CreateException;
}
