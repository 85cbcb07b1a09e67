/*
 * Declares the operations served by ProcessAPIFacadeCore: aborting, suspending and resuming
 * instances, moving due dates, adding comments, and handling documents and help requests.
 * Instances, documents and help requests are given as BigDecimal ids.
 * ProcessAPIFacadeDelegateDefault reaches these methods through FacadeBeanCaller, which matches
 * each one to the ProcessAPIFacade bean's remote interface by name and parameter types. A method
 * added here without a match on that interface runs on the Core directly, even outside the core.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.psapi.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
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
 * Client-side face of the ProcessAPIFacade service; ProcessAPIFacadeCore is its in-process implementation.
 */
public interface ProcessAPIFacadeDelegate extends AbstractDelegate
{
    void abortInstance(BigDecimal instanceId) throws AlraNoException;

    void suspendInstance(BigDecimal instanceId) throws AlraNoException;

    void resumeInstance(BigDecimal instanceId) throws AlraNoException;

    void changeInstanceDueDate(final BigDecimal instanceId, final Calendar date) throws AlraNoException;

    /**
     * The bulk forms take a raw Collection of instance ids and return an int from the
     * implementation; the element type is not checked.
     */
    int abortInstances(Collection instanceIds) throws AlraNoException;

    int suspendInstances(Collection instanceIds) throws AlraNoException;

    int resumeInstances(Collection instanceIds) throws AlraNoException;

    int changeInstancesDueDate(Collection instanceIds, final Calendar date) throws AlraNoException;

    Collection<BPDInstanceStatus> getInstanceStatuses() throws AlraNoException;

    Collection<Task> getSpecialTasks(BigDecimal instanceid, ColumnSorter columnSorter) throws AlraNoException;

    void addComment(final BigDecimal instanceid, final String comment) throws AlraNoException;

    void createDocument(Document document) throws AlraNoException;

    void createDocumentVersion(Document document) throws AlraNoException;

    void updateDocument(Document document) throws AlraNoException;

    void deleteDocument(BigDecimal parentId) throws AlraNoException;

    /**
     * Returns a whole Document, while the listing methods below return collections of
     * DocumentShell.
     */
    Document getDocumentById(BigDecimal documentId) throws AlraNoException;

    Collection<DocumentShell> getDocumentsByBPDInstanceId(BigDecimal bpdInstanceId) throws AlraNoException;

    Collection<DocumentShell> getDocumentVersionsByBPDInstanceId(BigDecimal parentDocId) throws AlraNoException;

    Collection<DocumentShell> getDocumentVersions(BigDecimal parentDocId) throws AlraNoException;

    /**
     * The two boolean flags go to the implementation unchanged, and what they select is decided
     * there.
     */
    Collection<DocumentShell> getDocumentsByProperties(BigDecimal bpdInstanceId, Map<String, String> properties, boolean matchAllProperties, boolean matchAllDocuments) throws AlraNoException;

    void addHelpRequest(final BigDecimal instanceid, final String sendto, final String description) throws AlraNoException;

    void replyHelpRequest(final BigDecimal helprequestid, final String description) throws AlraNoException;

    void ignoreHelpRequest(final BigDecimal helprequestid, final String description) throws AlraNoException;

}
