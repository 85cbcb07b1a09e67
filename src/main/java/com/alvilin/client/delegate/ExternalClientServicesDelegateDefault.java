/*
 * Forwards each ExternalClientServicesDelegate call, with its arguments unchanged, to a proxy
 * built by getCore, and adds no logic of its own. For each call the proxy chooses where it runs.
 * It either runs in-process on the registered Core, or on a session bean created from the
 * ExternalClientServicesHome found under the JNDI name. The proxy also converts checked exceptions
 * other than AlraNoException. No state is kept between calls.
 */
package com.alvilin.client.delegate;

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
 * Calls ExternalClientServicesCore: inside the core directly, elsewhere through its session bean
 * (ejb/ExternalClientServices, see FacadeBeanCaller), so the core knows the calling user.
 */
public class ExternalClientServicesDelegateDefault implements ExternalClientServicesDelegate
{
    /**
     * Registry name of the in-process Core. FacadeBeanCaller uses it inside the core, and for any
     * method the bean's remote interface lacks.
     */
    private static final String CORE_NAME = "ExternalClientServicesCore";

    /**
     * Builds a new proxy on every call, so each delegate method finds its target afresh and
     * nothing is cached. Outside the core, the proxy takes the bean's remote interface from the
     * return type of the home's create method.
     */
    protected ExternalClientServicesDelegate getCore()
    {
        return FacadeBeanCaller.create(ExternalClientServicesDelegate.class, CORE_NAME, "ejb/ExternalClientServices",
            com.alvilin.server.ejb.externalclient.ExternalClientServicesHome.class);
    }

    public List<Map<String, Object>> executeSavedSearch(ID<POType.SavedSearch> savedSearchId, ClientInfo clientInfo, boolean byTask) throws AlraNoException
    {
        return getCore().executeSavedSearch(savedSearchId, clientInfo, byTask);
    }

    public ID<POType.BPDInstance> startProcess(VersioningContext context, Reference<POType.BPD> processReference, Map<String, Object> inputs,
        List<Document> documents, ClientInfo clientInfo) throws AlraNoException
    {
        return getCore().startProcess(context, processReference, inputs, documents, clientInfo);
    }

    /**
     * FacadeBeanCaller matches bean methods by name and parameter types. This overload reaches the
     * bean only if the remote interface has the six-argument form; otherwise it runs on the Core,
     * even outside the core.
     */
    public ID<POType.BPDInstance> startProcess(VersioningContext context, Reference<POType.BPD> processReference, Map<String, Object> inputs,
        List<Document> documents, ClientInfo clientInfo, CaseManagerReplyHandler replyHandler) throws AlraNoException
    {
        return getCore().startProcess(context, processReference, inputs, documents, clientInfo, replyHandler);
    }

    public void completeTask(ID<POType.Task> taskId, ID<POType.User> userId, Map<String, Object> outputs, List<Document> documents,
        ClientInfo clientInfo) throws AlraNoException
    {
        getCore().completeTask(taskId, userId, outputs, documents, clientInfo);
    }

    public String exportXMLSchema(ID<POType.TWClass> classId) throws AlraNoException
    {
        return getCore().exportXMLSchema(classId);
    }

    public ExternalTaskData loadExternalTaskData(ID<POType.Task> taskId) throws AlraNoException
    {
        return getCore().loadExternalTaskData(taskId);
    }
}
