/*
 * Remote EJB interface for storing, versioning, reading and deleting BpdDocument objects. Single
 * documents are addressed by a long document ID and lists by a long BPD ID.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.core.AlraNoException;
import com.alvilin.data.BpdDocument;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * BPD Document API
 */
public interface BPDDocumentAPIInterface extends EJBObject {

    public void createDocument(BpdDocument document)
            throws RemoteException, AlraNoException;
            
    public void deleteDocumentById(long documentId)
            throws RemoteException, AlraNoException;

    public void createDocumentVersion(BpdDocument document)
            throws RemoteException, AlraNoException;

    public BpdDocument getDocumentById(long documentId)
            throws RemoteException, AlraNoException;

    /**
     * Returns an array rather than a List of the documents found for the given BPD id.
     */
    public BpdDocument[] getDocumentsByBPDId(long bpdId)
            throws RemoteException, AlraNoException;

    /**
     * Shares the long BPD id key with getDocumentsByBPDId but lists versions.
     */
    public BpdDocument[] getDocumentVersionsByBPDId(long bpdId)
            throws RemoteException, AlraNoException;
    
}
