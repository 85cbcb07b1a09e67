/*
 * Declares the document operations on process instances that a delegate must offer: create, add a
 * version, update, delete, fetch by id, and list document shells by instance, document or
 * properties. Every method declares AlraNoException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.data.DocumentShell;

import java.util.List;
import java.util.Map;

/**
 * Ties this delegate to a JNDI constant name and the fully qualified name of its remote EJB
 * interface.
 */
@DelegateBean(
		jndiConstant="EJB_BPDINSTANCEDOCUMENT_API",
		remoteInterfaceName="com.alvilin.server.ejb.api.BPDInstanceDocumentAPIInterface"
	)
public interface BPDInstanceDocumentAPIDelegate extends AbstractDelegate {

	public abstract void createDocument(Document nDoc) throws AlraNoException;
	public abstract void createDocumentVersion(Document nDoc) throws AlraNoException;
	public abstract void updateDocument(Document nDoc) throws AlraNoException;
	public abstract void deleteDocument(long nId) throws AlraNoException;
	public abstract Document getDocumentById(long nId) throws AlraNoException;
	public abstract DocumentShell[] getDocumentsByBPDInstanceId(long nPiid) throws AlraNoException;
	public abstract List<DocumentShell> getDocumentsByInstance(long piInstanceId) throws AlraNoException;
	/**
	 * Same lookup as the one-argument overload, with an added includeDeleted flag.
	 */
	public abstract List<DocumentShell> getDocumentsByInstance(long piInstanceId, boolean includeDeleted) throws AlraNoException;
	public abstract DocumentShell[] getDocumentVersionsByBPDInstanceId(long nPiid) throws AlraNoException;
	public abstract List<DocumentShell> getDocumentVersions(long documentId) throws AlraNoException;
	/**
	 * Like the other list-returning lookups, this returns a List of shells, while the two
	 * BPDInstanceId lookups return arrays.
	 */
	public abstract List<DocumentShell> getDocumentsByProperties(long processId, Map<String,String> properties, boolean latestOnly, boolean includeHistoric) throws AlraNoException;
}
