/*
 * Declares the remote business methods of the external client services bean. The calls cover
 * running a saved search, starting a process, completing a task, exporting a class's XML schema
 * and loading a task's external data. Each call may throw RemoteException from the EJB transport
 * and AlraNoException from the operation.
 */
package com.alvilin.server.ejb.externalclient;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.ibm.bpm.api.jaxws.callback.impl.CaseManagerReplyHandler;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Remote interface of the ExternalClientServicesBean session bean: its business methods, each forwarded
 * to ExternalClientServicesCore within an EJB call of the caller.
 */
public interface ExternalClientServices extends EJBObject
{
    /**
     * Returns a list of maps from name to value; byTask is passed to the search unchanged.
     */
    List<Map<String, Object>> executeSavedSearch(ID<POType.SavedSearch> savedSearchId, ClientInfo clientInfo, boolean byTask)
        throws RemoteException, AlraNoException;

    ID<POType.BPDInstance> startProcess(VersioningContext context, Reference<POType.BPD> processReference,
        Map<String, Object> inputs, List<Document> documents, ClientInfo clientInfo) throws RemoteException, AlraNoException;

    /**
     * Same as the overload above, but it also takes a CaseManagerReplyHandler.
     */
    ID<POType.BPDInstance> startProcess(VersioningContext context, Reference<POType.BPD> processReference,
        Map<String, Object> inputs, List<Document> documents, ClientInfo clientInfo, CaseManagerReplyHandler replyHandler)
        throws RemoteException, AlraNoException;

    void completeTask(ID<POType.Task> taskId, ID<POType.User> userId, Map<String, Object> outputs,
        List<Document> documents, ClientInfo clientInfo) throws RemoteException, AlraNoException;

    /**
     * Returns the exported schema as text.
     */
    String exportXMLSchema(ID<POType.TWClass> classId) throws RemoteException, AlraNoException;

    ExternalTaskData loadExternalTaskData(ID<POType.Task> taskId) throws RemoteException, AlraNoException;
}
