/*
 * Session-bean facade for managing the loader queue. Each public method starts an instrumentation
 * period named after the matching core method. It then runs that method on the QueueManagerCore
 * registered for the queue delegate interface, through EjbServerUtils, and ends the period in a
 * finally block. Arguments are captured as final variables by the anonymous executor and passed
 * through unchanged, and results come back as the core produced them. The bean keeps no state
 * besides the container-supplied session context.
 */
package com.alvilin.server.ejb.tracking;

import com.alvilin.client.delegate.QueueManagerDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.core.PageOfResults;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.server.tracking.loader.LoaderStrategy;
import com.alvilin.server.tracking.queue.QueuedMessageWithData;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class QueueManagerBean implements SessionBean {

    protected static final Category logger = Category.getInstance(QueueManagerBean.class.getName());

    /**
     * Assigned by the container through setSessionContext; every executor run goes through
     * handleEjbCall with it.
     */
    protected SessionContext sessionContext = null;

    public QueueManagerBean() {
    }

    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        this.sessionContext = ctx;
    }

    public void ejbCreate() throws CreateException {
    }

    public void ejbRemove() throws EJBException {
    }

    public void ejbActivate() throws EJBException, RemoteException {
    }

    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /**
     * Shared by all business methods so each call gets the same logger and context handling from
     * EjbServerUtils.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
        return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
    }

    /**
     * Returns one page of the queue's error entries; page number and size are forwarded without
     * checks, so their valid ranges are whatever the queue implementation accepts.
     */
    public PageOfResults browseErrorQueue(
        final int pageNumber,
        final int pageSize
    ) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("QueueManagerCore.browseErrorQueue");
        try {
            return handleEjbCall(
                new EjbServerUtils.EjbCallExecutor<PageOfResults>() {
                    @Override
                    public PageOfResults execute() throws Exception {
                        // The core is fetched from the registry on every call rather than held in
                        // a field, so each request does its own lookup.
                        return Registry.getInstance().getEjbCore(QueueManagerCore.class, QueueManagerDelegate.class).browseErrorQueue(pageNumber, pageSize);
                    }
                }
            );
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Same paging arguments as browseErrorQueue, but over the entries that are not errors.
     */
    public PageOfResults browseQueue(
        final int pageNumber,
        final int pageSize
    ) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("QueueManagerCore.browseQueue");
        try {
            return handleEjbCall(
                new EjbServerUtils.EjbCallExecutor<PageOfResults>() {
                    @Override
                    public PageOfResults execute() throws Exception {
                        return Registry.getInstance().getEjbCore(QueueManagerCore.class, QueueManagerDelegate.class).browseQueue(pageNumber, pageSize);
                    }
                }
            );
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Returns the count the core reports for the given message IDs; the array reference is passed
     * on as received.
     */
    public int removeMessages(
        final String[] messageIds
    ) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("QueueManagerCore.removeMessages");
        try {
            // The executor is typed as Integer so the int-returning method can reuse the shared
            // generic executor; the value is unboxed on return.
            return handleEjbCall(
                new EjbServerUtils.EjbCallExecutor<Integer>() {
                    @Override
                    public Integer execute() throws Exception {
                        return Registry.getInstance().getEjbCore(QueueManagerCore.class, QueueManagerDelegate.class).removeMessages(messageIds);
                    }
                }
            );
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Forwards the ID array to the core's requeueMessages and returns its count, unboxed from the
     * executor's Integer.
     */
    public int requeueMessages(
        final String[] messageIds
    ) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("QueueManagerCore.requeueMessages");
        try {
            return handleEjbCall(
                new EjbServerUtils.EjbCallExecutor<Integer>() {
                    @Override
                    public Integer execute() throws Exception {
                        return Registry.getInstance().getEjbCore(QueueManagerCore.class, QueueManagerDelegate.class).requeueMessages(messageIds);
                    }
                }
            );
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Takes no arguments, so the executor captures nothing; the returned integer comes straight
     * from the core's removeAllMessages.
     */
    public int removeAllMessages(
    ) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("QueueManagerCore.removeAllMessages");
        try {
            return handleEjbCall(
                new EjbServerUtils.EjbCallExecutor<Integer>() {
                    @Override
                    public Integer execute() throws Exception {
                        return Registry.getInstance().getEjbCore(QueueManagerCore.class, QueueManagerDelegate.class).removeAllMessages();
                    }
                }
            );
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Mirrors removeAllMessages, but calls requeueAllMessages on the core.
     */
    public int requeueAllMessages(
    ) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("QueueManagerCore.requeueAllMessages");
        try {
            return handleEjbCall(
                new EjbServerUtils.EjbCallExecutor<Integer>() {
                    @Override
                    public Integer execute() throws Exception {
                        return Registry.getInstance().getEjbCore(QueueManagerCore.class, QueueManagerDelegate.class).requeueAllMessages();
                    }
                }
            );
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Looks up one message by its ID and returns the core's QueuedMessageWithData as is.
     */
    public QueuedMessageWithData browseMessage(
        final String messageId
    ) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("QueueManagerCore.browseMessage");
        try {
            return handleEjbCall(
                new EjbServerUtils.EjbCallExecutor<QueuedMessageWithData>() {
                    @Override
                    public QueuedMessageWithData execute() throws Exception {
                        return Registry.getInstance().getEjbCore(QueueManagerCore.class, QueueManagerDelegate.class).browseMessage(messageId);
                    }
                }
            );
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The only void operation here; its executor returns null because handleEjbCall needs a value
     * of the executor's type.
     */
    public void queueForProcessing(
        final LoaderStrategy loaderStrategy
    ) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("QueueManagerCore.queueForProcessing");
        try {
            handleEjbCall(
                new EjbServerUtils.EjbCallExecutor<Void>() {
                    @Override
                    public Void execute() throws Exception {
                        // The LoaderStrategy object is handed to the core unchanged; enqueueing it
                        // happens in the core.
                        Registry.getInstance().getEjbCore(QueueManagerCore.class, QueueManagerDelegate.class).queueForProcessing(loaderStrategy);
                        return null;
                    }
                }
            );
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

}
