/*
 * Forwards each ProcessAPIFacadeDelegate call, with its arguments unchanged, to a proxy made by
 * getCore, and returns what the proxy returns. For each call the proxy chooses between
 * ProcessAPIFacadeCore from the Registry and a ProcessAPIFacade session bean that is created for
 * that call and removed afterwards. No state is held between calls, so any two instances of this
 * class behave the same.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.psapi.*;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.data.DocumentShell;
import com.alvilin.psapi.data.BPDInstanceStatus;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Task;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;

/**
 * Calls ProcessAPIFacadeCore: inside the core directly, elsewhere through its session bean
 * (ejb/ProcessAPIFacade, see FacadeBeanCaller), so the core knows the calling user.
 */
public class ProcessAPIFacadeDelegateDefault implements ProcessAPIFacadeDelegate
{
    /**
     * Registry name of the in-process Core. FacadeBeanCaller uses it inside the core, and for any
     * method the bean's remote interface lacks.
     */
    private static final String CORE_NAME = "ProcessAPIFacadeCore";

    public ProcessAPIFacadeDelegateDefault()
    {
    }

    protected ProcessAPIFacadeDelegate getCore()
    {
        // Returns a new proxy on each call. Its handler unwraps InvocationTargetException and
        // rethrows AlraNoException, RuntimeException and Error as they are. Any other exception
        // goes to BusinessDelegateException.asBusinessDelegateException.
        return FacadeBeanCaller.create(ProcessAPIFacadeDelegate.class, CORE_NAME, "ejb/ProcessAPIFacade", com.alvilin.server.ejb.psapi.ProcessAPIFacadeHome.class);
    }

    public void abortInstance(BigDecimal instanceId) throws AlraNoException
    {
        getCore().abortInstance(instanceId);
    }

    public void suspendInstance(BigDecimal instanceId) throws AlraNoException
    {
        getCore().suspendInstance(instanceId);
    }

    public void resumeInstance(BigDecimal instanceId) throws AlraNoException
    {
        getCore().resumeInstance(instanceId);
    }

    public void changeInstanceDueDate(final BigDecimal instanceId, final Calendar date) throws AlraNoException
    {
        getCore().changeInstanceDueDate(instanceId, date);
    }

    public int abortInstances(Collection instanceIds) throws AlraNoException
    {
        // The proxy's handler returns the int boxed as an Integer, which the proxy unboxes. A null
        // result from the target would throw NullPointerException here.
        return getCore().abortInstances(instanceIds);
    }

    public int suspendInstances(Collection instanceIds) throws AlraNoException
    {
        return getCore().suspendInstances(instanceIds);
    }

    public int resumeInstances(Collection instanceIds) throws AlraNoException
    {
        return getCore().resumeInstances(instanceIds);
    }

    public int changeInstancesDueDate(Collection instanceIds, final Calendar date) throws AlraNoException
    {
        // date is passed on as given; a null Calendar is not rejected at this level.
        return getCore().changeInstancesDueDate(instanceIds, date);
    }

    public Collection<BPDInstanceStatus> getInstanceStatuses() throws AlraNoException
    {
        return getCore().getInstanceStatuses();
    }

    public Collection<Task> getSpecialTasks(BigDecimal instanceid, ColumnSorter columnSorter) throws AlraNoException
    {
        return getCore().getSpecialTasks(instanceid, columnSorter);
    }

    public void addComment(final BigDecimal instanceid, final String comment) throws AlraNoException
    {
        // For void methods the proxy's result is ignored, and an AlraNoException from the core or
        // the bean reaches the caller unchanged.
        getCore().addComment(instanceid, comment);
    }

    public void createDocument(Document document) throws AlraNoException
    {
        getCore().createDocument(document);
    }

    public void createDocumentVersion(Document document) throws AlraNoException
    {
        getCore().createDocumentVersion(document);
    }

    public void updateDocument(Document document) throws AlraNoException
    {
        getCore().updateDocument(document);
    }

    public void deleteDocument(BigDecimal parentId) throws AlraNoException
    {
        getCore().deleteDocument(parentId);
    }

    public Document getDocumentById(BigDecimal documentId) throws AlraNoException
    {
        // Outside the core, when the bean offers this method, the caller gets the Document the
        // bean call returned; nothing is converted on this side.
        return getCore().getDocumentById(documentId);
    }

    public Collection<DocumentShell> getDocumentsByBPDInstanceId(BigDecimal bpdInstanceId) throws AlraNoException
    {
        return getCore().getDocumentsByBPDInstanceId(bpdInstanceId);
    }

    public Collection<DocumentShell> getDocumentVersionsByBPDInstanceId(BigDecimal parentDocId) throws AlraNoException
    {
        return getCore().getDocumentVersionsByBPDInstanceId(parentDocId);
    }

    public Collection<DocumentShell> getDocumentVersions(BigDecimal parentDocId) throws AlraNoException
    {
        return getCore().getDocumentVersions(parentDocId);
    }

    public Collection<DocumentShell> getDocumentsByProperties(BigDecimal bpdInstanceId, Map<String, String> properties, boolean matchAllProperties, boolean matchAllDocuments) throws AlraNoException
    {
        // The properties map and both flags go through unchanged. A null or empty map is handled,
        // if at all, by the target.
        return getCore().getDocumentsByProperties(bpdInstanceId, properties, matchAllProperties, matchAllDocuments);
    }

    public void addHelpRequest(final BigDecimal instanceid, final String sendto, final String description) throws AlraNoException
    {
        getCore().addHelpRequest(instanceid, sendto, description);
    }

    public void replyHelpRequest(final BigDecimal helprequestid, final String description) throws AlraNoException
    {
        getCore().replyHelpRequest(helprequestid, description);
    }

    public void ignoreHelpRequest(final BigDecimal helprequestid, final String description) throws AlraNoException
    {
        // Like every method here, this is a single proxy call. Outside the core that means one
        // home lookup, one create, the call itself and one remove.
        getCore().ignoreHelpRequest(helprequestid, description);
    }

}
