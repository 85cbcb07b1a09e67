/*
 * Exposes task operations as a session bean: every business method opens an ejbCall
 * instrumentation period labelled with the matching TaskCore method, runs an anonymous executor
 * through handleEjbCall, and closes the period in a finally block. Each executor looks up the
 * TaskCore implementation of TaskDelegate from the Registry at call time and forwards its
 * arguments unchanged, returning the delegate's result, or null for void operations. The only
 * per-instance state is the session context the container supplies, which is passed with the
 * shared logger into EjbServerUtils.handleEjbCall on each call. The lifecycle callbacks do no
 * work.
 */
package com.alvilin.server.ejb.task;

import com.alvilin.client.delegate.TaskDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.data.HKStatistics;
import com.alvilin.data.Task;
import com.alvilin.data.TaskAttachment;
import com.alvilin.data.TaskCreationResult;
import com.alvilin.data.TaskPriority;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.List;
import java.util.TimeZone;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;
import org.jdom.Document;

public class TaskBean implements SessionBean {

    /**
     * Shared by all instances and handed to EjbServerUtils.handleEjbCall on every call.
     */
    protected static final Category logger = Category.getInstance(TaskBean.class.getName());
    /**
     * Stays null until the container calls setSessionContext; every business call passes this
     * value to EjbServerUtils.handleEjbCall, so business methods rely on the context being set
     * first.
     */
    protected SessionContext sessionContext = null;

    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        sessionContext = ctx;
    }

    /**
     * No per-instance setup is needed because each method looks up its delegate from the Registry
     * on every call rather than keeping one in a field.
     */
    public void ejbCreate() throws CreateException {
    }

    /**
     * Nothing is released on removal, activation or passivation, since the bean's only instance
     * field is the session context.
     */
    public void ejbRemove() throws EJBException {
    }

    public void ejbActivate() throws EJBException, RemoteException {
    }

    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /**
     * Single entry point for every business method: the executor runs inside
     * EjbServerUtils.handleEjbCall together with this bean's logger and session context, and
     * whatever that call returns is passed back to the business method.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> ejbCallExecutor) throws AlraNoException {
        return EjbServerUtils.handleEjbCall(ejbCallExecutor, logger, sessionContext);
    }

    /**
     * Forwards the mode value untouched; this bean does not interpret it.
     */
    public Task getDetail(final UserPreference userPreference, final String messageId, final int mode) throws RemoteException, AlraNoException 
    {
        // The int returned by begin identifies this period and must reach end in the finally
        // block, so the period is closed whether the delegate returns or throws.
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.getDetail");
        try {
            // The anonymous executor captures the method parameters, which is why every parameter
            // of these methods is declared final.
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Task>() {
                public Task execute() throws Exception {
                    // The delegate is fetched from the Registry by the TaskCore class and
                    // TaskDelegate interface on each call; nothing is cached in the bean.
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    return delegate.getDetail(userPreference, messageId, mode);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Same pattern as getDetail but without a mode argument, and with the period under its own
     * label.
     */
    public Task getDetailForward(final UserPreference userPreference, final String messageId) throws RemoteException, AlraNoException 
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.getDetailForward");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Task>() {
                public Task execute() throws Exception {
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    return delegate.getDetailForward(userPreference, messageId);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Argument order here is message id then preference, and the same order is passed to the
     * delegate.
     */
    public TaskAttachment[] getTaskAttachments(final String messageId, final UserPreference userPreference) throws RemoteException, AlraNoException 
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.getTaskAttachments");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<TaskAttachment[]>() {
                public TaskAttachment[] execute() throws Exception {
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    return delegate.getTaskAttachments(messageId, userPreference);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Looks up a single attachment by its numeric id alone; no user preference is passed for this
     * call.
     */
    public TaskAttachment getTaskAttachmentData(final BigDecimal attachId) throws RemoteException, AlraNoException 
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.getTaskAttachmentData");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<TaskAttachment>() {
                public TaskAttachment execute() throws Exception {
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    return delegate.getTaskAttachmentData(attachId);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Returns whatever BigDecimal the delegate yields for the attachment; the bean does not
     * inspect it.
     */
    public BigDecimal setTaskAttachment(final TaskAttachment attachment, final UserPreference userPreference) throws RemoteException, AlraNoException 
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.setTaskAttachment");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<BigDecimal>() {
                public BigDecimal execute() throws Exception {
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    return delegate.setTaskAttachment(attachment, userPreference);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The raw List is handed to the delegate without any check of element type, null entries or
     * emptiness in this bean.
     */
    public void deleteTaskAttachments(final List attachments) throws RemoteException, AlraNoException 
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.deleteTaskAttachments");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                // The executor is typed Void, whose only possible value is null, so void delegate
                // calls end with return null and the outer result is discarded.
                public Void execute() throws Exception {
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    delegate.deleteTaskAttachments(attachments);
                    return null;
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Forwards the task id, attachment id and preference in that order; nothing is returned.
     */
    public void addTaskAttachment(final String taskId, final BigDecimal attachId, final UserPreference userPreference) throws RemoteException, AlraNoException 
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.addTaskAttachment");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    delegate.addTaskAttachment(taskId, attachId, userPreference);
                    return null;
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Differs from deleteTaskAttachments by also passing the task id and preference, in that
     * order, around the attachment list.
     */
    public void removeTaskAttachments(final String taskId, final List attachments, final UserPreference userPreference) throws RemoteException, AlraNoException 
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.removeTaskAttachments");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    delegate.removeTaskAttachments(taskId, attachments, userPreference);
                    return null;
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * isForceSend is a boxed Boolean and is forwarded without unboxing, so a null reaches the
     * delegate unchanged instead of failing here.
     */
    public TaskCreationResult newTask(final Task task, final Boolean isForceSend, final UserPreference userPreference) throws RemoteException, AlraNoException 
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.newTask");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<TaskCreationResult>() {
                public TaskCreationResult execute() throws Exception {
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    return delegate.newTask(task, isForceSend, userPreference);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The reply is described by a separate Task object alongside the id of the message being
     * replied to; both reach the delegate unchanged.
     */
    public TaskCreationResult replyTask(final String messageId, final Task replyTask, final Boolean isForceSend, final UserPreference userPreference) throws RemoteException, AlraNoException
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.replyTask");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<TaskCreationResult>() {
                public TaskCreationResult execute() throws Exception {
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    return delegate.replyTask(messageId, replyTask, isForceSend, userPreference);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Unlike isForceSend, doResetOrigId is a primitive boolean, so callers cannot pass null for
     * it; both flags are forwarded in their declared order.
     */
    public TaskCreationResult forwardTask(final String messageId, final Task forwardTask, final Boolean isForceSend, final boolean doResetOrigId, final UserPreference userPreference) throws RemoteException, AlraNoException 
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.forwardTask");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<TaskCreationResult>() {
                public TaskCreationResult execute() throws Exception {
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    return delegate.forwardTask(messageId, forwardTask, isForceSend, doResetOrigId, userPreference);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Void operation following the same wrap, look-up and forward steps, with its period labelled
     * TaskCore.closeTask.
     */
    public void closeTask(final String messageId, final UserPreference userPreference) throws RemoteException, AlraNoException 
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.closeTask");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    delegate.closeTask(messageId, userPreference);
                    return null;
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Nothing is returned, so a failure can only reach the caller through the exceptions declared
     * on this method.
     */
    public void deleteTask(final String messageId, final UserPreference userPreference) throws RemoteException, AlraNoException 
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.deleteTask");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    delegate.deleteTask(messageId, userPreference);
                    return null;
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Returns the task history as a JDOM Document built by the delegate; this bean does not read
     * or change it.
     */
    public Document getTaskHistory(final String messageId, final UserPreference userPreference) throws RemoteException, AlraNoException 
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.getTaskHistory");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Document>() {
                public Document execute() throws Exception {
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    return delegate.getTaskHistory(messageId, userPreference);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Takes no arguments, so the executor captures nothing and only the Registry lookup and
     * delegate call happen inside it.
     */
    public TaskPriority[] getAllTaskPriority() throws RemoteException, AlraNoException
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.getAllTaskPriority");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<TaskPriority[]>() {
                public TaskPriority[] execute() throws Exception {
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    return delegate.getAllTaskPriority();
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The time zone is passed through to the delegate without conversion, along with the task's
     * numeric id.
     */
    public ExtendedTaskSummary getTaskSummary(final BigDecimal taskId, final TimeZone tz) throws RemoteException, AlraNoException
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.getTaskSummary");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ExtendedTaskSummary>() {
                public ExtendedTaskSummary execute() throws Exception {
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    return delegate.getTaskSummary(taskId, tz);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The mode int is forwarded as given; no range check is done here.
     */
    public void doHouseKeeping(final int mode) throws RemoteException, AlraNoException 
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.doHouseKeeping");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    delegate.doHouseKeeping(mode);
                    return null;
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Fetches housekeeping statistics from the delegate, under a period label distinct from the
     * one used by doHouseKeeping.
     */
    public HKStatistics getHouseKeepingStatistics() throws RemoteException, AlraNoException 
    {
        final int _period = CommonServerInstrumentations.ejbCall.begin("TaskCore.getHouseKeepingStatistics");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<HKStatistics>() {
                public HKStatistics execute() throws Exception {
                    TaskDelegate delegate = Registry.getInstance().getEjbCore(TaskCore.class, TaskDelegate.class);
                    return delegate.getHouseKeepingStatistics();
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

}
