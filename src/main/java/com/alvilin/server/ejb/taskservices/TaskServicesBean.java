/*
 * Session bean that exposes the task operations by forwarding each one to the TaskServicesCore
 * delegate. Every business method follows the same path. It opens an instrumentation period named
 * after the core method, then hands an anonymous executor to handleEjbCall, then closes the period
 * in a finally block. Each executor fetches the core from the Registry by core class and delegate
 * interface and passes the caller's arguments through unchanged. The only state is the session
 * context, which the container stores through setSessionContext and handleEjbCall passes on to
 * EjbServerUtils with every call.
 */
package com.alvilin.server.ejb.taskservices;

import com.alvilin.bpd.runtime.engine.BPDTokenSnapshot;
import com.alvilin.client.delegate.TaskServicesDelegate;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.TaskSummary;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.server.taskservices.DueDateSpecification;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * EJB implementation of the TaskServicesCore.
 * All methods must throw AlraNoException to catch them in the handleEjbCall()
 */
public class TaskServicesBean implements SessionBean
{
    /**
     * logger category
     */
    protected static final Category logger = Category.getInstance(TaskServicesBean.class.getName());

    /**
     * EJB session context
     */
    protected SessionContext sessionContext = null;


    /**
     * Public no-argument constructor, which the EJB container uses to create bean instances; there
     * is nothing to set up here.
     */
    public TaskServicesBean()
    {
    }

    @Override
    public void setSessionContext(SessionContext sc) throws EJBException,RemoteException
    {
        // The stored context is read by handleEjbCall on every business call, so this field is the
        // one piece of state the wrapper methods depend on.
        sessionContext = sc;
    }

    /**
     * Nothing to create, because the bean keeps no state beyond the session context.
     */
    public void ejbCreate() throws CreateException
    {}

    /**
     * No resources are held, so removal has nothing to release.
     */
    public void ejbRemove() throws EJBException
    {}

    /**
     * Activation needs no restore step, since the only field is the container-managed context.
     */
    public void ejbActivate() throws EJBException, RemoteException
    {}

    /**
     * Passivation has nothing to save for the same reason.
     */
    public void ejbPassivate() throws EJBException, RemoteException
    {}

    /**
     * helper method which wraps ejb calls and handles errors and transactions
     * @param executor - object which does the real work
     * @return selected entity bean return
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException
    {
        // The executor's execute() runs inside EjbServerUtils.handleEjbCall, which receives this
        // class's logger and the stored session context for its error and transaction handling;
        // its return value comes back to the caller.
        return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
    }
    /**
     * Short createTasks overload: the thirteen arguments go to the core's matching overload, which
     * supplies a null due date and false for forceSend and neverSaveExecContext.
     */
    public List<String> createTasks(final VersioningContext rootVersioningContext, final DependencyPath pathFromRootToCreator, final BigDecimal userIdOfSender, final BPDTokenSnapshot businessProcessToken, final String[] sendTo, final ID<POType.Priority> priorityId, final String subject, final String narrative, final BasedReference<POType.TWProcess> processRef, final Map<String, Object> processParameterValues, final String[] attachmentFileNames, final BasedReference<POType.InfoPathForm> attachedFormId, final BasedReference<POType.ExternalActivity> attachedExternalActivityId) throws RemoteException, AlraNoException
    {
        // begin returns an int handle for this call's period; it must be passed back to end, which
        // the finally block does even when handleEjbCall throws.
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskServicesCore.createTasks");

        try
        {
            // The parameters are declared final so the anonymous executor can read them when
            // handleEjbCall invokes it.
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<String>>()
            {
                public List<String> execute() throws Exception
                {
                    // The core is looked up through the Registry on each call and typed as
                    // TaskServicesDelegate; the list of strings it returns is handed back
                    // unchanged.
                    return Registry.getInstance().<TaskServicesDelegate> getEjbCore(TaskServicesCore.class, TaskServicesDelegate.class).createTasks(
                            rootVersioningContext, pathFromRootToCreator, userIdOfSender, businessProcessToken,
                            sendTo, priorityId, subject, narrative, processRef, processParameterValues,
                            attachmentFileNames, attachedFormId, attachedExternalActivityId);
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Full createTasks overload: it adds the due-date specification, forceSend and
     * neverSaveExecContext, and names the attachment arguments as references.
     */
    public List<String> createTasks(final VersioningContext rootVersioningContext, final DependencyPath pathFromRootToCreator, final BigDecimal userIdOfSender, final BPDTokenSnapshot businessProcessToken, final String[] sendTo, final ID<POType.Priority> priorityId, final String subject, final DueDateSpecification dueDateSpecification, final String narrative, final BasedReference<POType.TWProcess> processRef, final Map<String, Object> processParameterValues, final String[] attachmentFileNames, final boolean forceSend, final boolean neverSaveExecContext, final BasedReference<POType.InfoPathForm> attachedFormRef, final BasedReference<POType.ExternalActivity> attachedExternalActivityRef) throws RemoteException, AlraNoException
    {
        // Both createTasks overloads use the same instrumentation label, so their timings are
        // recorded together.
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskServicesCore.createTasks");

        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<String>>()
            {
                public List<String> execute() throws Exception
                {
                    // The argument order must match the delegate's full overload:
                    // dueDateSpecification sits between subject and narrative, and the two
                    // booleans come before the two attachment references.
                    return Registry.getInstance().<TaskServicesDelegate> getEjbCore(TaskServicesCore.class, TaskServicesDelegate.class).createTasks(
                            rootVersioningContext, pathFromRootToCreator, userIdOfSender, businessProcessToken,
                            sendTo, priorityId, subject, dueDateSpecification, narrative, processRef,
                            processParameterValues, attachmentFileNames, forceSend, neverSaveExecContext,
                            attachedFormRef,
                            attachedExternalActivityRef);
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * modifyTask has no result, so its executor is typed Void and the value returned by
     * handleEjbCall is discarded.
     */
    public void modifyTask(final BigDecimal userId, final BigDecimal taskId, final ID<POType.Priority> priorityId, final BigDecimal subjectAction, final String subject, final DueDateSpecification dueDate, final BigDecimal narrativeAction, final String narrative, final String status) throws RemoteException, AlraNoException
    {
        // The period is opened before the call and closed in the finally block below.
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskServicesCore.modifyTask");

        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    // All nine arguments go to the delegate's modifyTask in the same order they
                    // arrive here.
                    Registry.getInstance().<TaskServicesDelegate> getEjbCore(TaskServicesCore.class, TaskServicesDelegate.class).modifyTask(
                            userId, taskId, priorityId, subjectAction, subject, dueDate, narrativeAction,
                            narrative, status);
                    // A Void executor still has to return a value, and null is the only one
                    // available.
                    return null;
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * findTasks forwards the filter unchanged; the checks on which filter fields are set happen in
     * the core.
     */
    public List<TaskSummary> findTasks(final TaskFilter filter) throws RemoteException, AlraNoException
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskServicesCore.findTasks");

        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<TaskSummary>>()
            {
                public List<TaskSummary> execute() throws Exception
                {
                    // The core's result is returned as is, and the core can return null when no
                    // tasks were found.
                    return Registry.getInstance().<TaskServicesDelegate> getEjbCore(TaskServicesCore.class, TaskServicesDelegate.class).findTasks(
                            filter);
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Wraps the core method that empties the task tables, with the same instrumentation and
     * handleEjbCall path as the other methods.
     */
    public void deleteAllTasksForTestingOnly() throws RemoteException, AlraNoException
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskServicesCore.deleteAllTasksForTestingOnly");

        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    // The delegate call returns nothing; any failure surfaces through
                    // handleEjbCall.
                    Registry.getInstance().<TaskServicesDelegate> getEjbCore(TaskServicesCore.class, TaskServicesDelegate.class).deleteAllTasksForTestingOnly();
                    return null;
                }
            });
        }
        finally
        {
            // Closing the period here keeps begin and end paired even if the delete fails.
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
}
