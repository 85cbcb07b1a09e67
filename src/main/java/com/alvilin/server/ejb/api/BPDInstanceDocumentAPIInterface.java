/*
 * Remote EJB interface that creates, versions, updates, deletes and looks up Document objects tied
 * to process instances. Single-document calls exchange full Document objects, while listing calls
 * return DocumentShell values, either as arrays or as Lists. Documents and instances are addressed
 * by long IDs.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.data.DocumentShell;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * BPD Instance Document API
 */
public interface BPDInstanceDocumentAPIInterface extends EJBObject {

    public void createDocument(Document document)
            throws RemoteException, AlraNoException;
            
    public void createDocumentVersion(Document document)
            throws RemoteException, AlraNoException;  
    
    public void updateDocument(Document document)
            throws RemoteException, AlraNoException;

    public void deleteDocument(long documentId)
            throws RemoteException, AlraNoException;

    public Document getDocumentById(long documentId)
            throws RemoteException, AlraNoException;

    public DocumentShell[] getDocumentsByBPDInstanceId(long instanceId)
            throws RemoteException, AlraNoException;
    
    /**
     * This overload takes no includeDeleted flag; the overload below passes that flag explicitly.
     */
    public List<DocumentShell> getDocumentsByInstance(long instanceId)
            throws RemoteException, AlraNoException;

    public List<DocumentShell> getDocumentsByInstance(long instanceId, boolean includeDeleted)
            throws RemoteException, AlraNoException;
    
    public DocumentShell[] getDocumentVersionsByBPDInstanceId(long instanceId)
            throws RemoteException, AlraNoException;
 
     /**
      * Keyed by a document ID, unlike the array form above, which is keyed by an instance ID.
      */
     public List<DocumentShell> getDocumentVersions(long documentId)
            throws RemoteException, AlraNoException;
     
     /**
      * Takes one bpdInstanceId, a map of String property names to values, and the ignoreCase and
      * includeDeleted flags, and returns DocumentShell values.
      */
     public List<DocumentShell> getDocumentsByProperties(long bpdInstanceId, Map<String, String> properties, boolean ignoreCase, boolean includeDeleted)
             throws RemoteException, AlraNoException;
     

}
