package com.alvilin.server.ejb.api;

import com.alvilin.client.delegate.BPDInstanceAPIDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * A session bean that wraps each BPDInstanceAPICore call. It adds timing instrumentation and
 * routes every call through EjbServerUtils, which converts exceptions and uses the session
 * context.
 */
public class BPDInstanceAPIBean implements SessionBean
{
    protected static final Category logger = Category.getInstance(BPDInstanceAPIBean.class.getName());

    /**
     * Context of this bean
     */
    protected SessionContext sessionContext = null;

    /**
     * @see javax.ejb.SessionBean#setSessionContext(SessionContext)
     */
    public void setSessionContext(SessionContext context) throws EJBException, RemoteException
    {
        this.sessionContext = context;
    }

    /**
     * This method is required by the EJB Specification, but is not
     * needed for functionality here.
     */
    public void ejbCreate() throws CreateException
    {

    }

    /**
     * This method is required by the EJB Specification, but is not
     * needed for functionality here.
     */
    public void ejbRemove() throws EJBException
    {

    }

    /**
     * This method is required by the EJB Specification, but is not
     * needed for functionality here.
     */
    public void ejbActivate() throws EJBException, RemoteException
    {

    }

    /**
     * This method is required by the EJB Specification, but is not
     * needed for functionality here.
     */
    public void ejbPassivate() throws EJBException, RemoteException
    {

    }

    /**
     * Handles EJB method execution and exception transformation.
     *
     * @param executor <code>EjbCallExecutor</code> instance
     * @return result of method invocation
     * @throws com.alvilin.core.AlraNoException
     */

    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor)
            throws AlraNoException {
        // All exception handling for the bean methods goes through this call.
        return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
    }

    /**
     * This is the method for the delegation of the Core.
     *
     * @param instanceIds the instance ids of the business data that user wants to retrieve
     * @return all peristable object for the instanceIds provided
     * @throws RemoteException if remote communication fails
     * @throws com.alvilin.core.AlraNoException
     *                         if anything in the business logic / data logic catches exception
     */
    public java.util.List getBusinessData(final java.util.List instanceIds) throws RemoteException, com.alvilin.core.AlraNoException
    {
        // The returned handle must be passed to end in the finally block, so that the
        // instrumentation is closed even when the call throws.
        final int instrHandle = CommonServerInstrumentations.ejbCall.begin("BPDInstanceAPICore.getBusinessData");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<java.util.List>() {
                public java.util.List execute() throws Exception
                {

                    // The core is looked up from the Registry on each call, inside the executor,
                    // so that its failures are handled by handleEjbCall.
                    return Registry.getInstance().getEjbCore(BPDInstanceAPICore.class, BPDInstanceAPIDelegate.class).getBusinessData(instanceIds);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(instrHandle);
        }

    }

    /**
     * Aborts the process instance
     *
     * @param rInstanceID the instance id of the instance we need to abort
     * @throws RemoteException if remote communication fails
     * @throws com.alvilin.core.AlraNoException
     *                         if anything in the business logic / data logic catches exception
     */
    public boolean abortInstance(final java.math.BigDecimal rInstanceID) throws RemoteException, com.alvilin.core.AlraNoException
    {
        final int instrHandle = CommonServerInstrumentations.ejbCall.begin("BPDInstanceAPICore.abortInstance");
        try {
            // The raw executor returns an Object. If the core returns null, unboxing it throws a
            // NullPointerException after handleEjbCall has already returned.
            return ((Boolean) (handleEjbCall(new EjbServerUtils.EjbCallExecutor() {
                public Object execute() throws Exception
                {

                    return Registry.getInstance().getEjbCore(BPDInstanceAPICore.class, BPDInstanceAPIDelegate.class).abortInstance(rInstanceID);
                }
            }))).booleanValue();
        } finally {
            CommonServerInstrumentations.ejbCall.end(instrHandle);
        }

    }

    /**
     * Aborts the process instances
     *
     * @param rInstanceIDs the instance ids of the instances we need to abort
     * @throws RemoteException if remote communication fails
     * @throws com.alvilin.core.AlraNoException
     *                         if anything in the business logic / data logic catches exception
     */
    public int abortInstances(final java.util.Collection rInstanceIDs) throws RemoteException, com.alvilin.core.AlraNoException
    {
        final int instrHandle = CommonServerInstrumentations.ejbCall.begin("BPDInstanceAPICore.abortInstances");
        try {
            // The result is unboxed to an int. A null result from the core fails here, outside the
            // exception handling.
            return ((Integer) (handleEjbCall(new EjbServerUtils.EjbCallExecutor() {
                public Object execute() throws Exception
                {

                    return Registry.getInstance().getEjbCore(BPDInstanceAPICore.class, BPDInstanceAPIDelegate.class).abortInstances(rInstanceIDs);
                }
            }))).intValue();
        } finally {
            CommonServerInstrumentations.ejbCall.end(instrHandle);
        }

    }

    /**
     * Suspends the process instance
     *
     * @param rInstanceID the instance id of the instance we need to suspend
     * @throws RemoteException if remote communication fails
     * @throws com.alvilin.core.AlraNoException
     *                         if anything in the business logic / data logic catches exception
     */
    public boolean suspendInstance(final java.math.BigDecimal rInstanceID) throws RemoteException, com.alvilin.core.AlraNoException
    {
        final int instrHandle = CommonServerInstrumentations.ejbCall.begin("BPDInstanceAPICore.suspendInstance");
        try {
            // This follows the same pattern as abortInstance: instrumentation begins, the call is
            // delegated, the Boolean is unboxed, and the handle is ended in finally.
            return ((Boolean) (handleEjbCall(new EjbServerUtils.EjbCallExecutor() {
                public Object execute() throws Exception
                {

                    return Registry.getInstance().getEjbCore(BPDInstanceAPICore.class, BPDInstanceAPIDelegate.class).suspendInstance(rInstanceID);
                }
            }))).booleanValue();
        } finally {
            CommonServerInstrumentations.ejbCall.end(instrHandle);
        }

    }

    /**
     * Suspends the process instances
     *
     * @param rInstanceIDs the instance ids of the instances we need to suspend
     * @throws RemoteException if remote communication fails
     * @throws com.alvilin.core.AlraNoException
     *                         if anything in the business logic / data logic catches exception
     */
    public int suspendInstances(final java.util.Collection rInstanceIDs) throws RemoteException, com.alvilin.core.AlraNoException
    {
        final int instrHandle = CommonServerInstrumentations.ejbCall.begin("BPDInstanceAPICore.suspendInstances");
        try {
            // The count comes from the core. This bean passes on whatever value it gets without
            // checking it.
            return ((Integer) (handleEjbCall(new EjbServerUtils.EjbCallExecutor() {
                public Object execute() throws Exception
                {

                    return Registry.getInstance().getEjbCore(BPDInstanceAPICore.class, BPDInstanceAPIDelegate.class).suspendInstances(rInstanceIDs);
                }
            }))).intValue();
        } finally {
            CommonServerInstrumentations.ejbCall.end(instrHandle);
        }

    }

    /**
     * Resumes the process instance
     *
     * @param rInstanceID the instance id of the instance we need to resume
     * @throws RemoteException if remote communication fails
     * @throws com.alvilin.core.AlraNoException
     *                         if anything in the business logic / data logic catches exception
     */
    public boolean resumeInstance(final java.math.BigDecimal rInstanceID) throws RemoteException, com.alvilin.core.AlraNoException
    {
        final int instrHandle = CommonServerInstrumentations.ejbCall.begin("BPDInstanceAPICore.resumeInstance");
        try {
            // This follows the same delegation and unboxing pattern as suspendInstance.
            return ((Boolean) (handleEjbCall(new EjbServerUtils.EjbCallExecutor() {
                public Object execute() throws Exception
                {

                    return Registry.getInstance().getEjbCore(BPDInstanceAPICore.class, BPDInstanceAPIDelegate.class).resumeInstance(rInstanceID);
                }
            }))).booleanValue();
        } finally {
            CommonServerInstrumentations.ejbCall.end(instrHandle);
        }

    }

    /**
     * Resumes the process instances
     *
     * @param rInstanceIDs the instance ids of the instances we need to resume
     * @throws RemoteException if remote communication fails
     * @throws com.alvilin.core.AlraNoException
     *                         if anything in the business logic / data logic catches exception
     */
    public int resumeInstances(final java.util.Collection rInstanceIDs) throws RemoteException, com.alvilin.core.AlraNoException
    {
        final int instrHandle = CommonServerInstrumentations.ejbCall.begin("BPDInstanceAPICore.resumeInstances");
        try {
            // This follows the same delegation and unboxing pattern as suspendInstances.
            return ((Integer) (handleEjbCall(new EjbServerUtils.EjbCallExecutor() {
                public Object execute() throws Exception
                {

                    return Registry.getInstance().getEjbCore(BPDInstanceAPICore.class, BPDInstanceAPIDelegate.class).resumeInstances(rInstanceIDs);
                }
            }))).intValue();
        } finally {
            CommonServerInstrumentations.ejbCall.end(instrHandle);
        }

    }

    /**
     * Changes instance due date
     *
     * @param rInstanceID the instance id of the instance we need to change the dueDate of
     * @throws RemoteException if remote communication fails
     * @throws com.alvilin.core.AlraNoException
     *                         if anything in the business logic / data logic catches exception
     */
    public boolean changeInstanceDueDate(final java.math.BigDecimal rInstanceID, final java.util.Calendar dueDate) throws RemoteException, com.alvilin.core.AlraNoException
    {
        final int instrHandle = CommonServerInstrumentations.ejbCall.begin("BPDInstanceAPICore.changeInstanceDueDate");
        try {
            // The Calendar is passed to the core exactly as it was received, including a null
            // value.
            return ((Boolean) (handleEjbCall(new EjbServerUtils.EjbCallExecutor() {
                public Object execute() throws Exception
                {

                    return Registry.getInstance().getEjbCore(BPDInstanceAPICore.class, BPDInstanceAPIDelegate.class).changeInstanceDueDate(rInstanceID, dueDate);
                }
            }))).booleanValue();
        } finally {
            CommonServerInstrumentations.ejbCall.end(instrHandle);
        }

    }

    /**
     * Changes instance due date
     *
     * @param rInstanceIDs the instance ids of the instances we need to change the dueDate of
     * @throws RemoteException if remote communication fails
     * @throws com.alvilin.core.AlraNoException
     *                         if anything in the business logic / data logic catches exception
     */
    public int changeInstancesDueDate(final java.util.Collection rInstanceIDs, final java.util.Calendar dueDate) throws RemoteException, com.alvilin.core.AlraNoException
    {
        final int instrHandle = CommonServerInstrumentations.ejbCall.begin("BPDInstanceAPICore.changeInstancesDueDate");
        try {
            // A single due date is applied to every instance id in the collection.
            return ((Integer) (handleEjbCall(new EjbServerUtils.EjbCallExecutor() {
                public Object execute() throws Exception
                {

                    return Registry.getInstance().getEjbCore(BPDInstanceAPICore.class, BPDInstanceAPIDelegate.class).changeInstancesDueDate(rInstanceIDs, dueDate);
                }
            }))).intValue();
        } finally {
            CommonServerInstrumentations.ejbCall.end(instrHandle);
        }

    }
}
