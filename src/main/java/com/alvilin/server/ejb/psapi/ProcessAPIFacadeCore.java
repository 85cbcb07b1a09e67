/*
 * Implements the process facade by handing each request to a delegate that a factory creates fresh
 * for that call. Instance lifecycle and due-date calls go to the BPD instance delegate, comments
 * and help requests to the comment delegate, and document calls to the document delegate. Two
 * queries go straight to DAOs instead: instance statuses, whose names get display labels from the
 * "ProcessPortal" resource bundle group in the current user's locale, and special tasks. Document
 * list results are copied into new ArrayLists, so a null from the delegate reaches the caller as
 * an empty list. The class declares no fields besides its shared instance, so no state carries
 * over between calls.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.BPDInstanceAPIDelegate;
import com.alvilin.client.delegate.BPDInstanceAPIDelegateFactory;
import com.alvilin.client.delegate.BPDInstanceCommentAPIDelegate;
import com.alvilin.client.delegate.BPDInstanceCommentAPIDelegateFactory;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegate;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegateFactory;
import com.alvilin.client.delegate.ProcessAPIFacadeDelegate;
import com.alvilin.client.delegate.SecurityDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.TWResourceBundleGroup;
import com.alvilin.client.persistence.TWResourceBundleGroupFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.data.DocumentShell;
import com.alvilin.psapi.data.BPDInstanceStatus;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.CoreBean;
import com.alvilin.server.core.UserCore;
import com.alvilin.server.psapi.dao.BPDInstanceStatusDAOImpl;
import com.alvilin.server.psapi.dao.DAOException;
import com.alvilin.server.psapi.dao.TaskDAOImpl;
import com.alvilin.utility.GenericsUtils;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.transaction.annotation.Propagation;

/**
 * @exclude
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.psapi.ProcessAPIFacadeBean")
public class ProcessAPIFacadeCore implements ProcessAPIFacadeDelegate {

    /**
     * Created eagerly when the class loads; since the class holds no other fields, every caller
     * sharing this one object shares no mutable state.
     */
    private static ProcessAPIFacadeCore ourInstance = new ProcessAPIFacadeCore();

    public static ProcessAPIFacadeCore getInstance() {
        return ourInstance;
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void abortInstance(BigDecimal instanceId) throws AlraNoException {
        // No delegate is cached; each call asks the factory for a new one, so nothing from an
        // earlier call is reused.
        BPDInstanceAPIDelegateFactory factory = BPDInstanceAPIDelegateFactory.getInstance();
        BPDInstanceAPIDelegate delegate = factory.newInstance();
        delegate.abortInstance(instanceId);
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void suspendInstance(BigDecimal instanceId) throws AlraNoException {
        BPDInstanceAPIDelegateFactory factory = BPDInstanceAPIDelegateFactory.getInstance();
        BPDInstanceAPIDelegate delegate = factory.newInstance();
        delegate.suspendInstance(instanceId);
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void resumeInstance(BigDecimal instanceId) throws AlraNoException {
        BPDInstanceAPIDelegateFactory factory = BPDInstanceAPIDelegateFactory.getInstance();
        BPDInstanceAPIDelegate delegate = factory.newInstance();
        delegate.resumeInstance(instanceId);
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void changeInstanceDueDate(final BigDecimal instanceId, final Calendar date) throws AlraNoException {
        BPDInstanceAPIDelegateFactory factory = BPDInstanceAPIDelegateFactory.getInstance();
        BPDInstanceAPIDelegate delegate = factory.newInstance();
        delegate.changeInstanceDueDate(instanceId, date);
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int abortInstances(Collection instanceIds) throws AlraNoException {
        // The int comes back from the delegate unchanged; this method adds no checks, so an empty
        // or null collection is handled only by whatever the delegate does with it.
        BPDInstanceAPIDelegateFactory factory = BPDInstanceAPIDelegateFactory.getInstance();
        BPDInstanceAPIDelegate delegate = factory.newInstance();
        return delegate.abortInstances(instanceIds);
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int suspendInstances(Collection instanceIds) throws AlraNoException {
        BPDInstanceAPIDelegateFactory factory = BPDInstanceAPIDelegateFactory.getInstance();
        BPDInstanceAPIDelegate delegate = factory.newInstance();
        return delegate.suspendInstances(instanceIds);
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int resumeInstances(Collection instanceIds) throws AlraNoException {
        BPDInstanceAPIDelegateFactory factory = BPDInstanceAPIDelegateFactory.getInstance();
        BPDInstanceAPIDelegate delegate = factory.newInstance();
        return delegate.resumeInstances(instanceIds);
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int changeInstancesDueDate(Collection instanceIds, final Calendar date) throws AlraNoException {
        BPDInstanceAPIDelegateFactory factory = BPDInstanceAPIDelegateFactory.getInstance();
        BPDInstanceAPIDelegate delegate = factory.newInstance();
        return delegate.changeInstancesDueDate(instanceIds, date);
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Collection<BPDInstanceStatus> getInstanceStatuses() throws AlraNoException {
        // If the DAO returns no names, the loop never runs and an empty list is returned rather
        // than null.
        List<BPDInstanceStatus> result = new ArrayList<BPDInstanceStatus>();
        try {
            // A new DAO object is made for each call. Its elements are cast to String below, and a
            // ClassCastException from that cast is not caught here, since only DAOException is
            // converted.
            Collection instanceStatusNames = new BPDInstanceStatusDAOImpl().findBPDInstanceStatus();
            for (Iterator it = instanceStatusNames.iterator(); it.hasNext();) {
                String statusName = (String) it.next();
                BPDInstanceStatus status = new BPDInstanceStatus();
                status.setName(statusName);
                // Each status triggers its own security, locale and bundle lookup in
                // getHumanStatusName, so n statuses cost n of each.
                status.setHumanName(getHumanStatusName(statusName));
                result.add(status);
            }
        } catch (DAOException ex) {
            // DAO failures leave this method only as AlraNoException, which is the sole checked
            // exception in the facade's signatures.
            throw AlraNoException.asAlraNoException(ex);
        }
        // The list keeps the order in which the DAO's collection iterates.
        return result;
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Collection<Task> getSpecialTasks(BigDecimal instanceid, ColumnSorter columnSorter) throws AlraNoException {
        // longValue drops any fractional part of the id, and a null id throws NullPointerException
        // before the DAO is queried.
        TaskDAOImpl taskImpl = new TaskDAOImpl();
        try {
            // GenericsUtils.toT turns the DAO's untyped result into the typed collection the
            // interface declares.
            return (Collection<Task>) GenericsUtils
                            .toT(taskImpl.findSpecialTasks(instanceid.longValue(), columnSorter));
        } catch (com.alvilin.server.psapi.dao.DAOException ex) {
            // This is the same DAOException as the imported one, only written with its full name,
            // and it is converted the same way as in getInstanceStatuses.
            throw AlraNoException.asAlraNoException(ex);
        }
    }

    /**
     * Resolves the label in three steps: the "ProcessPortal" group found with
     * VersioningContext.invalid, then its bundle for the user's locale, then the message keyed by
     * prefix plus status name. For "Active" the key is "InstanceStatus.DisplayName.Active"; if
     * that message is null, "Active" itself is returned.
     */
    private String getHumanStatusName(String statusName) throws AlraNoException {
        String humanName = TWResourceBundleGroupFactory.getInstance().findByName(VersioningContext.invalid,
            "ProcessPortal").findBundleByLocale(getUserLocale()).getMessage(
            "InstanceStatus.DisplayName." + statusName);
        return humanName != null ? humanName : statusName;
    }

    /**
     * The locale comes from the current user's settings through UserCore, so two users can see
     * different labels for the same status.
     */
    private Locale getUserLocale() throws AlraNoException {
        return UserCore.getUserLocale(getCurrentUserId());
    }

    private BigDecimal getCurrentUserId() throws AlraNoException {
        SecurityDelegate delegate = SecurityDelegateFactory.getInstance()
                .newInstance();
        // The security delegate is called with a null argument, and its result is converted to the
        // BigDecimal form that UserCore expects.
        return ID.getBigDecimal(delegate.getCurrentUserId(null));
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void addComment(final BigDecimal instanceid, final String comment) throws AlraNoException {
        BPDInstanceCommentAPIDelegate commentDelegate = BPDInstanceCommentAPIDelegateFactory.getInstance().newInstance();
        // The delegate takes the comment text before the instance id, the reverse of this method's
        // parameters, and the boolean is always true from this call site.
        commentDelegate.addComment(comment, instanceid, true);
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void createDocument(Document document) throws AlraNoException {
        BPDInstanceDocumentAPIDelegate docDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
        docDelegate.createDocument(document);
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void createDocumentVersion(Document document) throws AlraNoException {
        // Creating a version is done by updating the document; no separate version call is made
        // from here, so a change to updateDocument changes both operations.
        updateDocument(document);
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void updateDocument(Document document) throws AlraNoException {
        BPDInstanceDocumentAPIDelegate docDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
        docDelegate.updateDocument(document);
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void deleteDocument(BigDecimal parentId) throws AlraNoException {
        BPDInstanceDocumentAPIDelegate docDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
        // The BigDecimal id is narrowed to long, as in the other document methods in this class.
        docDelegate.deleteDocument(parentId.longValue());
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public Document getDocumentById(BigDecimal documentId) throws AlraNoException {
        BPDInstanceDocumentAPIDelegate docDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
        return docDelegate.getDocumentById(documentId.longValue());
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Collection<DocumentShell> getDocumentsByBPDInstanceId(BigDecimal bpdInstanceId) throws AlraNoException {
        BPDInstanceDocumentAPIDelegate docDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
        List<DocumentShell> shells = docDelegate.getDocumentsByInstance(bpdInstanceId.longValue());
        ArrayList<DocumentShell> list = new ArrayList<DocumentShell>();
        // The copy gives the caller a new mutable list that is never null and does not share the
        // delegate's list.
        if(shells != null) 
            list.addAll(shells);
        return list;
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Collection<DocumentShell> getDocumentVersionsByBPDInstanceId(BigDecimal parentDocId) throws AlraNoException {
        // Forwards the id unchanged to getDocumentVersions, so it is handled as a parent document
        // id and returns that document's versions.
        return getDocumentVersions(parentDocId);
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Collection<DocumentShell> getDocumentVersions(BigDecimal parentDocId) throws AlraNoException {
        BPDInstanceDocumentAPIDelegate docDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
        List<DocumentShell> shells = docDelegate.getDocumentVersions(parentDocId.longValue());
        ArrayList<DocumentShell> list = new ArrayList<DocumentShell>();
        if(shells != null) 
            list.addAll(shells);
        return list;
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Collection<DocumentShell> getDocumentsByProperties(BigDecimal bpdInstanceId, Map<String, String> properties, boolean matchAllProperties, boolean matchAllDocuments) throws AlraNoException {
        BPDInstanceDocumentAPIDelegate docDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
        // The property map and both match flags pass through unchanged; any matching rules are
        // applied in the delegate.
        List<DocumentShell> shells = docDelegate.getDocumentsByProperties(bpdInstanceId.longValue(), properties, matchAllProperties, matchAllDocuments);
        ArrayList<DocumentShell> list = new ArrayList<DocumentShell>();
        if(shells != null) 
            list.addAll(shells);
        return list;
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void addHelpRequest(final BigDecimal instanceid, final String sendto, final String description) throws AlraNoException {
        BPDInstanceCommentAPIDelegate commentDelegate = BPDInstanceCommentAPIDelegateFactory.getInstance().newInstance();
        // The delegate takes the recipient first, then the description, then the instance id, and
        // the boolean is always true here.
        commentDelegate.addHelpRequest(sendto, description, instanceid, true);
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void replyHelpRequest(final BigDecimal helprequestid, final String description) throws AlraNoException {
        BPDInstanceCommentAPIDelegate commentDelegate = BPDInstanceCommentAPIDelegateFactory.getInstance().newInstance();
        // Unlike the document calls, the help request id is passed on as BigDecimal and is not
        // narrowed to long.
        commentDelegate.replyHelpRequest(helprequestid, description);
    }

    /**
     * @exclude
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void ignoreHelpRequest(final BigDecimal helprequestid, final String description) throws AlraNoException {
        BPDInstanceCommentAPIDelegate commentDelegate = BPDInstanceCommentAPIDelegateFactory.getInstance().newInstance();
        commentDelegate.ignoreHelpRequest(helprequestid, description);
    }
}
