/*
 * Carries out process instance, help request, comment and document operations through a shared
 * instance. Every method gets a fresh delegate from the factory and forwards its arguments
 * unchanged, propagating AlraNoException. Bulk methods return the delegate's int as is. The one
 * method that does more than forward is createDocumentVersion, which routes through
 * updateDocument.
 */
package com.alvilin.portal.helpers;

import com.alvilin.client.delegate.ProcessAPIFacadeDelegate;
import com.alvilin.client.delegate.ProcessAPIFacadeDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.data.DocumentShell;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Task;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;

/**
 *  acts as a delegate to the PS or remote-delegate ProcessAPIFacade,
 *  throwing the same exceptions and returning results of the same types
 */
public class ProcessAPIHelper  {
    /**
     * Built once when the class loads and returned by getInstance.
     */
    private static ProcessAPIHelper instance = new ProcessAPIHelper();

    /**
     * Protected so subclasses can exist while other packages use getInstance.
     */
    protected ProcessAPIHelper() {
    }

    public static ProcessAPIHelper getInstance() {
        return instance;
    }

    /**
     * Not cached: each operation asks the factory for a new delegate.
     */
    private ProcessAPIFacadeDelegate getDelegate() {
        return ProcessAPIFacadeDelegateFactory.getInstance().newInstance();
    }

    public void abortInstance(BigDecimal bpdInstanceId) throws AlraNoException {
        getDelegate().abortInstance(bpdInstanceId);
    }

    /**
     * The collection variants return the delegate's int result unchanged; this class adds no
     * counting of its own.
     */
    public int abortInstances(Collection bpdInstanceIds) throws AlraNoException {
        return getDelegate().abortInstances(bpdInstanceIds);
    }

    public void changeInstanceDueDate(BigDecimal bpdInstanceId, Calendar newDueDate) throws AlraNoException {
        getDelegate().changeInstanceDueDate(bpdInstanceId, newDueDate);
    }

    /**
     * The same Calendar value is passed for the whole collection.
     */
    public int changeInstancesDueDate(Collection bpdInstanceIds, Calendar newDueDate) throws AlraNoException {
        return getDelegate().changeInstancesDueDate(bpdInstanceIds, newDueDate);
    }

    public Collection getInstanceStatuses() throws AlraNoException {
        return getDelegate().getInstanceStatuses();
    }

    public void resumeInstance(BigDecimal bpdInstanceId) throws AlraNoException {
        getDelegate().resumeInstance(bpdInstanceId);
    }

    public int resumeInstances(Collection bpdInstanceIds) throws AlraNoException {
        return getDelegate().resumeInstances(bpdInstanceIds);
    }

    public void suspendInstance(BigDecimal bpdInstanceId) throws AlraNoException {
        getDelegate().suspendInstance(bpdInstanceId);
    }

    public int suspendInstances(Collection bpdInstanceIds) throws AlraNoException {
        return getDelegate().suspendInstances(bpdInstanceIds);
    }

    /**
     * Replying and ignoring a help request both take the request id and a description, which go to
     * the delegate as given.
     */
    public void replyHelpRequest(BigDecimal helpRequestId, String description) throws AlraNoException {
        getDelegate().replyHelpRequest(helpRequestId, description);
    }

    public void ignoreHelpRequest(BigDecimal helpRequestId, String description) throws AlraNoException {
        getDelegate().ignoreHelpRequest(helpRequestId, description);
    }

    public void addComment(BigDecimal bpdInstanceId, String comment) throws AlraNoException {
        getDelegate().addComment(bpdInstanceId, comment);
    }

    public void createDocument(Document doc) throws AlraNoException {
        getDelegate().createDocument(doc);
    }

    /**
     * Calls updateDocument, so both methods end in the delegate's createDocumentVersion; a
     * subclass overriding updateDocument changes both.
     */
    public void createDocumentVersion(Document doc) throws AlraNoException {
        updateDocument(doc);
    }

    public void updateDocument(Document doc) throws AlraNoException {

    	// An update is stored by creating a new document version, not by a separate update call on
    	// the delegate.
    	getDelegate().createDocumentVersion(doc);
    }

    public void addHelpRequest(BigDecimal bpdInstanceId, String sendTo, String description) throws AlraNoException {
        getDelegate().addHelpRequest(bpdInstanceId, sendTo, description);
    }

    public Collection<DocumentShell> getDocumentsByBPDInstanceId(BigDecimal bpdInstanceId) throws AlraNoException {
        return getDelegate().getDocumentsByBPDInstanceId(bpdInstanceId);
    }

    public Collection<DocumentShell> getDocumentVersions(BigDecimal parentDocId) throws AlraNoException {
        return getDelegate().getDocumentVersions(parentDocId);
    }

    /**
     * The two matching flags and the property map are forwarded as given; how they combine is
     * decided by the delegate.
     */
    public Collection<DocumentShell> getDocumentsByProperties(BigDecimal bpdInstanceId, Map<String, String> properties, boolean matchAllProperties, boolean matchAllDocuments) throws AlraNoException {
        return getDelegate().getDocumentsByProperties(bpdInstanceId, properties, matchAllProperties, matchAllDocuments);
    }

    /**
     * The sorter goes to the delegate unchanged, and its ordering applies to the returned tasks.
     */
    public Collection<Task> getSpecialTasks(BigDecimal bpdInstanceId, ColumnSorter tasksSorter) throws AlraNoException {
        return getDelegate().getSpecialTasks(bpdInstanceId, tasksSorter);
    }

}
