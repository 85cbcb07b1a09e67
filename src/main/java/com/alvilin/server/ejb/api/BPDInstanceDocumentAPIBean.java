/*
 * Exposes document operations for process instances as a session bean that forwards each call to a
 * delegate found through Registry. Every public business method starts an instrumentation period
 * labelled with the BPDInstanceDocumentAPICore simple name plus a method name. It then wraps the
 * delegate call in an EjbCallExecutor, runs it through EjbServerUtils.handleEjbCall with this
 * bean's logger and session context, and ends the period in a finally block. The only instance
 * state is the container-supplied session context, and the lifecycle callbacks do nothing.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.data.DocumentShell;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * Holds no per-client data beyond the session context, so every business method is a stateless
 * pass-through to the delegate.
 */
public class BPDInstanceDocumentAPIBean implements SessionBean {

    /**
     * Static and shared by all instances of the bean; handed to EjbServerUtils.handleEjbCall on
     * every business call.
     */
    protected final static Category logger = Category.getInstance(BPDInstanceDocumentAPIBean.class.getName());

    /**
     * Stays null until the container calls setSessionContext; handleEjbCall receives whatever
     * value is stored here at call time.
     */
    protected SessionContext sessionContext = null;

    /**
     * Called by the container; the stored context is passed to handleEjbCall for each later
     * business call.
     */
    public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
        this.sessionContext = sessionContext;
    }

    /**
     * Nothing is allocated here, which is why ejbRemove, ejbActivate and ejbPassivate have nothing
     * to release or restore.
     */
    public void ejbCreate() throws CreateException {
    }

    public void ejbRemove() throws EJBException {
    }

    public void ejbActivate() throws EJBException, RemoteException {
    }

    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /**
     * Single route for all business methods: it supplies this bean's logger and session context,
     * returns the executor's result to the caller and lets AlraNoException propagate.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> callToExecute) throws AlraNoException {
        return EjbServerUtils.handleEjbCall(callToExecute, logger, sessionContext);
    }

    public void createDocument(final Document document) throws RemoteException, AlraNoException {
        // The int returned by begin identifies this period and must be handed back to end; the
        // label here reads BPDInstanceDocumentAPICore.createDocument.
        int _period = CommonServerInstrumentations.ejbCall.begin(BPDInstanceDocumentAPICore.class.getSimpleName() + ".createDocument");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {
                    // The delegate is looked up inside execute rather than once per bean, so each
                    // call asks Registry afresh and a failed lookup also passes through
                    // handleEjbCall.
                    BPDInstanceDocumentAPIDelegate delegate =
                            Registry.getInstance().getEjbCore(BPDInstanceDocumentAPICore.class, BPDInstanceDocumentAPIDelegate.class);
                    delegate.createDocument(document);
                    // The executor is typed Void, so null is the only value it can return.
                    return null;
                }
            });
        }
        finally {
            // Being in finally, the period is closed even when handleEjbCall throws, so begin and
            // end stay paired.
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Same wrapping as createDocument; the document is passed to the delegate's
     * createDocumentVersion unchanged.
     */
    public void createDocumentVersion(final Document document) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin(BPDInstanceDocumentAPICore.class.getSimpleName() + ".createDocumentVersion");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {
                    BPDInstanceDocumentAPIDelegate delegate =
                            Registry.getInstance().getEjbCore(BPDInstanceDocumentAPICore.class, BPDInstanceDocumentAPIDelegate.class);
                    delegate.createDocumentVersion(document);
                    return null;
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Same wrapping as createDocument; the document is passed to the delegate's updateDocument
     * unchanged.
     */
    public void updateDocument(final Document document) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin(BPDInstanceDocumentAPICore.class.getSimpleName() + ".updateDocument");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {
                    BPDInstanceDocumentAPIDelegate delegate =
                            Registry.getInstance().getEjbCore(BPDInstanceDocumentAPICore.class, BPDInstanceDocumentAPIDelegate.class);
                    delegate.updateDocument(document);
                    return null;
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The id is captured as a final parameter so the anonymous executor can read it, and is passed
     * to the delegate's deleteDocument as given.
     */
    public void deleteDocument(final long parentDocId) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin(BPDInstanceDocumentAPICore.class.getSimpleName() + ".deleteDocument");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {
                    BPDInstanceDocumentAPIDelegate delegate =
                            Registry.getInstance().getEjbCore(BPDInstanceDocumentAPICore.class, BPDInstanceDocumentAPIDelegate.class);
                    delegate.deleteDocument(parentDocId);
                    return null;
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Returns the delegate's Document through handleEjbCall without changing it; the period still
     * ends before the value reaches the caller.
     */
    public Document getDocumentById(final long docId) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin(BPDInstanceDocumentAPICore.class.getSimpleName() + ".getDocumentById");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Document>() {
                public Document execute() throws Exception {
                    BPDInstanceDocumentAPIDelegate delegate =
                            Registry.getInstance().getEjbCore(BPDInstanceDocumentAPICore.class, BPDInstanceDocumentAPIDelegate.class);
                    return delegate.getDocumentById(docId);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Array-returning lookup by instance id; the list-returning getDocumentsByInstance below calls
     * a different delegate method with the same id.
     */
    public DocumentShell[] getDocumentsByBPDInstanceId(final long bpdInstanceId) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin(BPDInstanceDocumentAPICore.class.getSimpleName() + ".getDocumentsByBPDInstanceId");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<DocumentShell[]>() {
                public DocumentShell[] execute() throws Exception {
                    BPDInstanceDocumentAPIDelegate delegate =
                            Registry.getInstance().getEjbCore(BPDInstanceDocumentAPICore.class, BPDInstanceDocumentAPIDelegate.class);
                    return delegate.getDocumentsByBPDInstanceId(bpdInstanceId);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * One-argument form; it forwards only the instance id to the delegate's one-argument
     * getDocumentsByInstance.
     */
    public List<DocumentShell> getDocumentsByInstance(final long bpdInstanceId) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin(BPDInstanceDocumentAPICore.class.getSimpleName() + ".getDocumentsByInstance");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<DocumentShell>>() {
                public List<DocumentShell> execute() throws Exception {
                    BPDInstanceDocumentAPIDelegate delegate =
                            Registry.getInstance().getEjbCore(BPDInstanceDocumentAPICore.class, BPDInstanceDocumentAPIDelegate.class);
                    return delegate.getDocumentsByInstance(bpdInstanceId);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Shares the instrumentation label getDocumentsByInstance with the one-argument overload, so
     * timings of both forms are recorded under one name; hideInPortal is passed through untouched.
     */
    public List<DocumentShell> getDocumentsByInstance(final long bpdInstanceId, final boolean hideInPortal) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin(BPDInstanceDocumentAPICore.class.getSimpleName() + ".getDocumentsByInstance");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<DocumentShell>>() {
                public List<DocumentShell> execute() throws Exception {
                    BPDInstanceDocumentAPIDelegate delegate =
                            Registry.getInstance().getEjbCore(BPDInstanceDocumentAPICore.class, BPDInstanceDocumentAPIDelegate.class);
                    return delegate.getDocumentsByInstance(bpdInstanceId, hideInPortal);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The parentId argument is forwarded as is to the delegate's
     * getDocumentVersionsByBPDInstanceId, and its array result is returned unchanged.
     */
    public DocumentShell[] getDocumentVersionsByBPDInstanceId(final long parentId) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin(BPDInstanceDocumentAPICore.class.getSimpleName() + ".getDocumentVersionsByBPDInstanceId");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<DocumentShell[]>() {
                public DocumentShell[] execute() throws Exception {
                    BPDInstanceDocumentAPIDelegate delegate =
                            Registry.getInstance().getEjbCore(BPDInstanceDocumentAPICore.class, BPDInstanceDocumentAPIDelegate.class);
                    return delegate.getDocumentVersionsByBPDInstanceId(parentId);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Forwards parentDocId to the delegate's getDocumentVersions and returns its list as the
     * delegate produced it.
     */
    public List<DocumentShell> getDocumentVersions(final long parentDocId) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin(BPDInstanceDocumentAPICore.class.getSimpleName() + ".getDocumentVersions");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<DocumentShell>>() {
                public List<DocumentShell> execute() throws Exception {
                    BPDInstanceDocumentAPIDelegate delegate =
                            Registry.getInstance().getEjbCore(BPDInstanceDocumentAPICore.class, BPDInstanceDocumentAPIDelegate.class);
                    return delegate.getDocumentVersions(parentDocId);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * All four arguments are handed to the delegate as received; this bean does not inspect the
     * properties map or either match flag.
     */
    public List<DocumentShell> getDocumentsByProperties(final long bpdInstanceId, final Map<String, String> properties,
                                                        final boolean matchAllProperties, final boolean matchAllDocuments) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin(BPDInstanceDocumentAPICore.class.getSimpleName() + ".getDocumentsByProperties");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<DocumentShell>>() {
                public List<DocumentShell> execute() throws Exception {
                    BPDInstanceDocumentAPIDelegate delegate =
                            Registry.getInstance().getEjbCore(BPDInstanceDocumentAPICore.class, BPDInstanceDocumentAPIDelegate.class);
                    // Any filtering by the properties map and the two match flags happens in the
                    // delegate, not here.
                    return delegate.getDocumentsByProperties(bpdInstanceId, properties, matchAllProperties, matchAllDocuments);
                }
            });
        }
        finally {
            // Closes the period for getDocumentsByProperties whether the delegate returns normally
            // or handleEjbCall throws.
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
}
