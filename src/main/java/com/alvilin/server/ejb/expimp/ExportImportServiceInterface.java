package com.alvilin.server.ejb.expimp;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.expimp.ExportInfo;
import com.alvilin.expimp.ExportResult;
import com.alvilin.expimp.ImportResult;
import com.alvilin.expimp.TWImportInfo;
import com.alvilin.expimp.pack.ExportImportPackage;
import com.alvilin.expimp.status.StatusObject;
import com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor;
import com.alvilin.server.ejb.persistence.versioning.BranchCreationDetails;

import java.util.Collection;

/**
 * Remote interface, so the info, result and package objects exchanged here must be serializable.
 */
public interface ExportImportServiceInterface extends javax.ejb.EJBObject
{
	/**
	 * Imports the objects described by the given {@link TWImportInfo} into the given context.
	 */
	public ImportResult importModel(VersioningContext context, TWImportInfo importInfo)
	throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;


	/**
	 * Imports a model, given the details of the branch to create.
	 * 
	 * @return the versioning context of the imported model.
	 */
	public VersioningContext import60Model(BranchCreationDetails detail, String machineName)
	throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;


	/**
	 * Exports the objects described by the given export info.
	 */
	public ExportResult export(VersioningContext context, ExportInfo exportInfo)
	throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	/**
	 * Finds the dependencies for a collection of export objects.
	 * 
	 * @param context The versioning context
	 * @param exportInfo The input object descriptors.
	 */
	public ExportInfo findExportDependencies(VersioningContext context, ExportInfo exportInfo)
	throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	/**
	 * Gets the set of object names for objects of that type in the given context.
	 */
	public java.util.Set getNamesForType(VersioningContext context, POType poType)
	throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	/**
	 * Gets the set of external IDs of objects of that type in the given context.
	 */
	public java.util.Set getExternalIdsForType(VersioningContext context, POType poType)
	throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	/**
	 * Reports on the contents of the given context.
	 * 
	 * @param criteria The result columns, filters and sorting.
	 */
	public java.util.List basicReport(VersioningContext context, java.util.List criteria)
	throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	/**
	 * Sends a summary report on the given operation.
	 */
	public void sendStatusReport(StatusObject status)
	throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	/**
	 * Exports the described package together with the given dependent packages.
	 */
	public ExportImportPackage exportWithDependencies(PackageDescriptor descriptor, Collection<PackageDescriptor> dependencies)
	throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;
}
