package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.server.ejb.externalclient.ClientInfo;
import com.alvilin.server.ejb.externalclient.ExternalTaskData;
import com.ibm.bpm.api.jaxws.callback.impl.CaseManagerReplyHandler;

import java.util.List;
import java.util.Map;

/**
 * Services for external clients (office add-ins, the BPM web service): saved searches, starting
 * processes, completing tasks.
 */
public interface ExternalClientServicesDelegate extends AbstractDelegate
{
    /**
     * Every method here declares only AlraNoException as a checked exception. Implementations that
     * reach remote beans must turn other checked exceptions into it or into unchecked ones.
     */
    List<Map<String, Object>> executeSavedSearch(ID<POType.SavedSearch> savedSearchId, ClientInfo clientInfo, boolean byTask) throws AlraNoException;

    /**
     * Returns the ID of the new BPD instance. This form takes no reply handler, unlike the
     * six-argument overload.
     */
    ID<POType.BPDInstance> startProcess(VersioningContext context, Reference<POType.BPD> processReference, Map<String, Object> inputs,
        List<Document> documents, ClientInfo clientInfo) throws AlraNoException;

    /**
     * Starts the process like the five-argument form and keeps the reply handler with the instance,
     * so the case manager hears when the instance completes or is terminated.
     */
    ID<POType.BPDInstance> startProcess(VersioningContext context, Reference<POType.BPD> processReference, Map<String, Object> inputs,
        List<Document> documents, ClientInfo clientInfo, CaseManagerReplyHandler replyHandler) throws AlraNoException;

    void completeTask(ID<POType.Task> taskId, ID<POType.User> userId, Map<String, Object> outputs, List<Document> documents,
        ClientInfo clientInfo) throws AlraNoException;

    String exportXMLSchema(ID<POType.TWClass> classId) throws AlraNoException;

    /**
     * Takes a task ID, like completeTask, but only loads data and completes nothing.
     */
    ExternalTaskData loadExternalTaskData(ID<POType.Task> taskId) throws AlraNoException;
}
