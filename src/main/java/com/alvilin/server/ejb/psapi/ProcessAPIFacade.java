/*
 * Declares the remote calls that change the state of a process instance (abort, suspend, resume,
 * due date), list instance statuses and special tasks, and add comments and help requests. It also
 * declares the calls that create, update, delete and find the documents attached to an instance.
 * Arguments such as Document travel by value, so the server works on its own copy.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.data.DocumentShell;
import com.alvilin.psapi.data.BPDInstanceStatus;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Task;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import javax.ejb.EJBObject;

/**
 * Remote interface of the ProcessAPIFacadeBean session bean: its business methods, each forwarded to
 * ProcessAPIFacadeCore within an EJB call of the caller.
 */
public interface ProcessAPIFacade extends EJBObject
{
    void abortInstance(BigDecimal instanceId) throws RemoteException, AlraNoException;

    void suspendInstance(BigDecimal instanceId) throws RemoteException, AlraNoException;

    void resumeInstance(BigDecimal instanceId) throws RemoteException, AlraNoException;

    void changeInstanceDueDate(BigDecimal instanceId, Calendar date) throws RemoteException, AlraNoException;

    /**
     * The Collection forms return an int, whereas the single-instance forms above return nothing.
     */
    int abortInstances(Collection instanceIds) throws RemoteException, AlraNoException;

    int suspendInstances(Collection instanceIds) throws RemoteException, AlraNoException;

    int resumeInstances(Collection instanceIds) throws RemoteException, AlraNoException;

    int changeInstancesDueDate(Collection instanceIds, Calendar date) throws RemoteException, AlraNoException;

    Collection<BPDInstanceStatus> getInstanceStatuses() throws RemoteException, AlraNoException;

    Collection<Task> getSpecialTasks(BigDecimal instanceid, ColumnSorter columnSorter) throws RemoteException, AlraNoException;

    void addComment(BigDecimal instanceid, String comment) throws RemoteException, AlraNoException;

    void createDocument(Document document) throws RemoteException, AlraNoException;

    void createDocumentVersion(Document document) throws RemoteException, AlraNoException;

    void updateDocument(Document document) throws RemoteException, AlraNoException;

    void deleteDocument(BigDecimal parentId) throws RemoteException, AlraNoException;

    Document getDocumentById(BigDecimal documentId) throws RemoteException, AlraNoException;

    /**
     * These finders return DocumentShell objects rather than the full Document that
     * getDocumentById gives.
     */
    Collection<DocumentShell> getDocumentsByBPDInstanceId(BigDecimal bpdInstanceId) throws RemoteException, AlraNoException;

    Collection<DocumentShell> getDocumentVersionsByBPDInstanceId(BigDecimal parentDocId) throws RemoteException, AlraNoException;

    Collection<DocumentShell> getDocumentVersions(BigDecimal parentDocId) throws RemoteException, AlraNoException;

    /**
     * The two flags, matchAllProperties and matchAllDocuments, are passed separately and together
     * control how the properties map is matched.
     */
    Collection<DocumentShell> getDocumentsByProperties(BigDecimal bpdInstanceId, Map<String, String> properties, boolean matchAllProperties, boolean matchAllDocuments) throws RemoteException, AlraNoException;

    void addHelpRequest(BigDecimal instanceid, String sendto, String description) throws RemoteException, AlraNoException;

    /**
     * replyHelpRequest and ignoreHelpRequest take the id of a help request, unlike addHelpRequest,
     * which takes the id of an instance.
     */
    void replyHelpRequest(BigDecimal helprequestid, String description) throws RemoteException, AlraNoException;

    void ignoreHelpRequest(BigDecimal helprequestid, String description) throws RemoteException, AlraNoException;
}
