/*
 * Declares model export and import operations, each taking a VersioningContext except
 * import60Model, sendStatusReport and exportWithDependencies; every method declares
 * AlraNoException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;

/**
 * The annotation pairs this delegate with a JNDI constant name and a remote interface class name.
 */
@DelegateBean(jndiConstant = "EJB_EXPORT_IMPORT_SERVICE", remoteInterfaceName = "com.alvilin.server.ejb.expimp.ExportImportServiceInterface")
public interface ExportImportServiceDelegate extends AbstractDelegate {
	public com.alvilin.expimp.ImportResult importModel(com.alvilin.client.persistence.common.versioning.VersioningContext context,com.alvilin.expimp.TWImportInfo importInfo) throws com.alvilin.core.AlraNoException;
	/**
	 * Takes branch creation details and a source string and returns a VersioningContext, a type
	 * the context-taking methods here accept.
	 */
	public com.alvilin.client.persistence.common.versioning.VersioningContext import60Model(com.alvilin.server.ejb.persistence.versioning.BranchCreationDetails branchDetails,java.lang.String source) throws com.alvilin.core.AlraNoException;
	public com.alvilin.expimp.ExportResult export(com.alvilin.client.persistence.common.versioning.VersioningContext context,com.alvilin.expimp.ExportInfo exportInfo) throws com.alvilin.core.AlraNoException;
	/**
	 * Takes and returns ExportInfo, so its result has the type export expects as its second
	 * argument.
	 */
	public com.alvilin.expimp.ExportInfo findExportDependencies(com.alvilin.client.persistence.common.versioning.VersioningContext context,com.alvilin.expimp.ExportInfo exportInfo) throws com.alvilin.core.AlraNoException;
	/**
	 * Returns a raw Set, so the element type is not fixed by this signature and callers must cast.
	 */
	public java.util.Set getNamesForType(com.alvilin.client.persistence.common.versioning.VersioningContext context, com.alvilin.client.persistence.common.POType type) throws com.alvilin.core.AlraNoException;
	public java.util.Set getExternalIdsForType(com.alvilin.client.persistence.common.versioning.VersioningContext context,com.alvilin.client.persistence.common.POType type) throws com.alvilin.core.AlraNoException;
	/**
	 * Both items and the result are raw Lists, so their element types are not given by this
	 * signature.
	 */
	public java.util.List basicReport(com.alvilin.client.persistence.common.versioning.VersioningContext context,java.util.List items) throws com.alvilin.core.AlraNoException;
	public void sendStatusReport(com.alvilin.expimp.status.StatusObject status) throws com.alvilin.core.AlraNoException;
	/**
	 * Works from package descriptors rather than a VersioningContext, taking a main descriptor
	 * plus a typed collection of dependency descriptors and returning one ExportImportPackage.
	 */
	public com.alvilin.expimp.pack.ExportImportPackage exportWithDependencies(com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor packageDescriptor,java.util.Collection<com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor> dependencies) throws com.alvilin.core.AlraNoException;
}
