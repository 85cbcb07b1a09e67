/*
 * Exposes task operations as a session bean whose business methods each forward to the task API
 * core. Every one of them follows one pattern. It begins an ejbCall instrumentation period named
 * after the core method, then runs an executor through handleEjbCall, which passes it to
 * EjbServerUtils together with this bean's logger and session context. It then ends the period in
 * finally. Each executor fetches the core from the Registry by TaskAPICore and TaskAPIDelegate and
 * calls the method of the same name with the captured arguments. The bean's only per-instance
 * state is the session context the container supplies.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.client.delegate.TaskAPIDelegate;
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

public class TaskAPIBean implements SessionBean {
    /**
     * Static, so one logger is shared by every instance and handed to handleEjbCall on each call.
     */
    protected static final Category logger = Category.getInstance(TaskAPIBean.class.getName());

    /**
     * Null until the container calls setSessionContext. handleEjbCall passes on whatever is stored
     * here, so a call made before that receives null.
     */
    protected SessionContext sessionContext = null;

    /**
     * Set the session context
     *
     * @param ctx Session context
     * @throws javax.ejb.EJBException An exception thrown by an EJB
     * @throws java.rmi.RemoteException Used for distributed processing
     */
    public void setSessionContext(SessionContext ctx) throws EJBException, java.rmi.RemoteException
    {
        // Stored so that every later business call can pass it to EjbServerUtils.handleEjbCall.
        this.sessionContext = ctx;
    }

    /**
     * Initializer method
     *
     * @throws CreateException A creation/initialization exception
     */
    public void ejbCreate() throws CreateException {
    }

    /**
     * Called when the session bean is being destroyed
     *
     * @throws EJBException An exception thrown by an EJB
     */
    public void ejbRemove() throws EJBException {
    }

    /**
    * Called by the EJB container when an instance is activated
    *
    * @throws EJBException An exception thrown by an EJB
    * @throws java.rmi.RemoteException Used for distributed processing
    */
    public void ejbActivate() throws EJBException, RemoteException {
    }

    /**
     * Called by the EJB container when an instance is passivated
     *
     * @throws EJBException An exception thrown by an EJB
     * @throws java.rmi.RemoteException Used for distributed processing
     */
    public void ejbPassivate() throws EJBException, java.rmi.RemoteException {
    }

    /**
    * Runs the executor through EjbServerUtils.handleEjbCall with this bean's logger and session context.
    * @throws AlraNoException
    */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException
    {
        // Every business method funnels through here, so the logger and session context are
        // supplied in one place instead of in each wrapper.
        return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
    }


    /**
     * Wrapper method of <code>com.alvilin.server.ejb.api.TaskAPICore.assignTask(BigDecimal taskId)</code>
     */
    public boolean assignTask(final java.math.BigDecimal taskId) throws RemoteException, AlraNoException
    {
        // The period number returned by begin must be handed back to end. The finally block does
        // so whether the call returns normally or throws.
        int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPICore.assignTask");

        try
        {
            // handleEjbCall returns a Boolean, which is unboxed into the boolean result here, so a
            // null result from the executor would throw NullPointerException at this point.
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
                public Boolean execute() throws Exception
                {
                    // The core is looked up through the Registry on every call, not cached in the
                    // bean.
                    return Registry.getInstance().getEjbCore(TaskAPICore.class, TaskAPIDelegate.class).assignTask(taskId);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


    /**
     * Wrapper method of <code>com.alvilin.server.ejb.api.TaskAPICore.assignTask(BigDecimal taskId, BigDecimal userId)</code>
     */
    public boolean assignTask(final java.math.BigDecimal taskId, final java.math.BigDecimal userId) throws RemoteException, AlraNoException
    {
        // Uses the same instrumentation name as the one-argument overload, so timings for both
        // overloads are recorded under one name.
        int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPICore.assignTask");

        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
                public Boolean execute() throws Exception
                {
                    // taskId and userId are declared final because the anonymous executor captures
                    // them.
                    return Registry.getInstance().getEjbCore(TaskAPICore.class, TaskAPIDelegate.class).assignTask(taskId, userId);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


    /**
     * Wrapper method of <code>com.alvilin.server.ejb.api.TaskAPICore.assignTasks(Collection taskIds)</code>
     */
    public int assignTasks(final java.util.Collection taskIds) throws RemoteException, AlraNoException
    {
        // The period is named after the core method, so this bean's timings can be matched to the
        // core method they cover.
        int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPICore.assignTasks");

        try
        {
            // The Integer result is unboxed into the int return value, so a null from the executor
            // would throw NullPointerException here.
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
                public Integer execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(TaskAPICore.class, TaskAPIDelegate.class).assignTasks(taskIds);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


    /**
     * Wrapper method of <code>com.alvilin.server.ejb.api.TaskAPICore.assignTasks(Collection taskIds, BigDecimal userId)</code>
     */
    public int assignTasks(final java.util.Collection taskIds, final java.math.BigDecimal userId) throws RemoteException, AlraNoException
    {
        // Shares its instrumentation name with the single-argument assignTasks, so the two
        // overloads are not told apart in timings.
        int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPICore.assignTasks");

        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
                public Integer execute() throws Exception
                {
                    // Takes a raw Collection, so no element type is checked on the way through to
                    // the core.
                    return Registry.getInstance().getEjbCore(TaskAPICore.class, TaskAPIDelegate.class).assignTasks(taskIds, userId);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


    /**
     * Wrapper method of <code>com.alvilin.server.ejb.api.TaskAPICore.reassignTask(BigDecimal taskId, boolean needAuthorizationCheck)</code>
     */
    public boolean reassignTask(final java.math.BigDecimal taskId, final boolean needAuthorizationCheck) throws RemoteException, AlraNoException
    {
        // The instrumentation is opened before handleEjbCall runs, so the measured period includes
        // everything handleEjbCall adds around the core call.
        int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPICore.reassignTask");

        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
                public Boolean execute() throws Exception
                {
                    // needAuthorizationCheck is passed through unchanged, and the bean makes no
                    // authorization check of its own.
                    return Registry.getInstance().getEjbCore(TaskAPICore.class, TaskAPIDelegate.class).reassignTask(taskId, needAuthorizationCheck);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


    /**
     * Wrapper method of <code>com.alvilin.server.ejb.api.TaskAPICore.reassignTasks(Collection taskIds)</code>
     */
    public int reassignTasks(final java.util.Collection taskIds) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPICore.reassignTasks");

        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
                public Integer execute() throws Exception
                {
                    // Unlike the single-task methods, which return a boolean, the collection
                    // methods return an int that comes straight from the core.
                    return Registry.getInstance().getEjbCore(TaskAPICore.class, TaskAPIDelegate.class).reassignTasks(taskIds);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


    /**
     * Wrapper method of <code>com.alvilin.server.ejb.api.TaskAPICore.reassignTaskToUser(BigDecimal taskId, BigDecimal userId, boolean needAuthorizationCheck)</code>
     */
    public boolean reassignTaskToUser(final java.math.BigDecimal taskId, final java.math.BigDecimal userId, final boolean needAuthorizationCheck) throws RemoteException, AlraNoException
    {
        // Ending the period in finally keeps begin and end paired, even when the core throws and
        // the exception leaves this method.
        int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPICore.reassignTaskToUser");

        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
                public Boolean execute() throws Exception
                {
                    // Arguments are passed in the order the core method takes them: task, then
                    // user, then the authorization flag.
                    return Registry.getInstance().getEjbCore(TaskAPICore.class, TaskAPIDelegate.class).reassignTaskToUser(taskId, userId, needAuthorizationCheck);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


    /**
     * Wrapper method of <code>com.alvilin.server.ejb.api.TaskAPICore.reassignTasksToUser(Collection<BigDecimal> taskIds, BigDecimal userId)</code>
     */
    public int reassignTasksToUser(final java.util.Collection<java.math.BigDecimal> taskIds, final java.math.BigDecimal userId) throws RemoteException, AlraNoException
    {
        // Takes a generic collection of BigDecimal ids, unlike the raw Collection taken by
        // assignTasks and reassignTasks.
        int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPICore.reassignTasksToUser");

        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
                public Integer execute() throws Exception
                {
                    // The collection is passed to the core as is; this bean does no filtering,
                    // copying or empty-check.
                    return Registry.getInstance().getEjbCore(TaskAPICore.class, TaskAPIDelegate.class).reassignTasksToUser(taskIds, userId);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


    /**
     * Wrapper method of <code>com.alvilin.server.ejb.api.TaskAPICore.reassignTaskToRole(BigDecimal taskId, BigDecimal roleId, boolean needAuthorizationCheck)</code>
     */
    public boolean reassignTaskToRole(final java.math.BigDecimal taskId, final java.math.BigDecimal roleId, final boolean needAuthorizationCheck) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPICore.reassignTaskToRole");

        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
                public Boolean execute() throws Exception
                {
                    // Mirrors reassignTaskToUser, with a role id in place of the user id.
                    return Registry.getInstance().getEjbCore(TaskAPICore.class, TaskAPIDelegate.class).reassignTaskToRole(taskId, roleId, needAuthorizationCheck);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


    /**
     * Wrapper method of <code>com.alvilin.server.ejb.api.TaskAPICore.reassignTasksToRole(Collection<BigDecimal> taskIds, BigDecimal roleId)</code>
     */
    public int reassignTasksToRole(final java.util.Collection<java.math.BigDecimal> taskIds, final java.math.BigDecimal roleId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPICore.reassignTasksToRole");

        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
                public Integer execute() throws Exception
                {
                    // As with the user variant, the bulk role method takes no authorization flag.
                    return Registry.getInstance().getEjbCore(TaskAPICore.class, TaskAPIDelegate.class).reassignTasksToRole(taskIds, roleId);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


    /**
     * Wrapper method of <code>com.alvilin.server.ejb.api.TaskAPICore.changeTaskDueDate(BigDecimal taskId, Date dueDate, boolean force, boolean needAuthorizationCheck)</code>
     */
    public boolean changeTaskDueDate(final java.math.BigDecimal taskId, final java.util.Date dueDate, final boolean force, final boolean needAuthorizationCheck) throws RemoteException, AlraNoException
    {
        // Like every other wrapper, it opens its own period, so nested or concurrent calls are
        // each timed separately.
        int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPICore.changeTaskDueDate");

        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
                public Boolean execute() throws Exception
                {
                    // Both flags are passed through as given, and the bean does no date validation
                    // of its own.
                    return Registry.getInstance().getEjbCore(TaskAPICore.class, TaskAPIDelegate.class).changeTaskDueDate(taskId, dueDate, force, needAuthorizationCheck);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


    /**
     * Wrapper method of <code>com.alvilin.server.ejb.api.TaskAPICore.dueDateOkForTask(BigDecimal taskId, Date dueDate)</code>
     */
    public boolean dueDateOkForTask(final java.math.BigDecimal taskId, final java.util.Date dueDate) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPICore.dueDateOkForTask");

        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
                public Boolean execute() throws Exception
                {
                    // The core's answer about the date is returned unchanged after unboxing.
                    return Registry.getInstance().getEjbCore(TaskAPICore.class, TaskAPIDelegate.class).dueDateOkForTask(taskId, dueDate);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


    /**
     * Wrapper method of <code>com.alvilin.server.ejb.api.TaskAPICore.changeTasksDueDate(Collection<BigDecimal> taskIds, Date dueDate, boolean force)</code>
     */
    public int changeTasksDueDate(final java.util.Collection<java.math.BigDecimal> taskIds, final java.util.Date dueDate, final boolean force) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPICore.changeTasksDueDate");

        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
                public Integer execute() throws Exception
                {
                    // The bulk variant takes the force flag but no authorization flag.
                    return Registry.getInstance().getEjbCore(TaskAPICore.class, TaskAPIDelegate.class).changeTasksDueDate(taskIds, dueDate, force);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


    /**
     * Wrapper method of <code>com.alvilin.server.ejb.api.TaskAPICore.changeTaskPriority(BigDecimal taskId, ID<POType.Priority> priorityId, boolean needAuthorizationCheck)</code>
     */
    public boolean changeTaskPriority(final java.math.BigDecimal taskId, final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.Priority> priorityId, final boolean needAuthorizationCheck) throws RemoteException, AlraNoException
    {
        // The priority id types are written with fully qualified names because ID and POType are
        // not imported in this file.
        int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPICore.changeTaskPriority");

        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
                public Boolean execute() throws Exception
                {
                    // The typed priority id goes to the core unchanged, alongside the task id and
                    // the flag.
                    return Registry.getInstance().getEjbCore(TaskAPICore.class, TaskAPIDelegate.class).changeTaskPriority(taskId, priorityId, needAuthorizationCheck);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


    /**
     * Wrapper method of <code>com.alvilin.server.ejb.api.TaskAPICore.changeTasksPriority(Collection<BigDecimal> taskIds, ID<POType.Priority> priorityId)</code>
     */
    public int changeTasksPriority(final java.util.Collection<java.math.BigDecimal> taskIds, final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.Priority> priorityId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPICore.changeTasksPriority");

        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
                public Integer execute() throws Exception
                {
                    // The result is returned as the count produced by the core for the given ids.
                    return Registry.getInstance().getEjbCore(TaskAPICore.class, TaskAPIDelegate.class).changeTasksPriority(taskIds, priorityId);
                }
            });
        }
        finally {
            // Closes the last period on every exit path, as every wrapper above does.
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
}
