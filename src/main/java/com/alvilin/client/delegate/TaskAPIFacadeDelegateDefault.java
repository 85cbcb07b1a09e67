/*
 * Implements the task delegate by forwarding every method to a core of the same interface obtained
 * from FacadeBeanCaller. FacadeBeanCaller receives the interface type, the core name, the bean
 * name ejb/TaskAPIFacade and the TaskAPIFacadeHome class. Arguments go through in order, and
 * results come back untouched, including the int from each collection form. AlraNoException
 * propagates. No state is held, so each call, single or collection, goes through getCore again.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.psapi.*;
import com.alvilin.core.Registry;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.Priority;
import com.alvilin.psapi.data.TaskStatus;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

/**
 * Calls TaskAPIFacadeCore: inside the core directly, elsewhere through its session bean
 * (ejb/TaskAPIFacade, see FacadeBeanCaller).
 */
public class TaskAPIFacadeDelegateDefault implements TaskAPIFacadeDelegate
{
    /**
     * Core name passed to FacadeBeanCaller; it, the bean name and the home class in getCore must
     * all refer to the same service.
     */
    private static final String CORE_NAME = "TaskAPIFacadeCore";

    public TaskAPIFacadeDelegateDefault()
    {
    }

    /**
     * This class does no caching: each forwarded call obtains its target here. It is protected so
     * a subclass can substitute another target.
     */
    protected TaskAPIFacadeDelegate getCore()
    {
        return FacadeBeanCaller.create(TaskAPIFacadeDelegate.class, CORE_NAME, "ejb/TaskAPIFacade", com.alvilin.server.ejb.psapi.TaskAPIFacadeHome.class);
    }

    public void assignTask(BigDecimal taskId) throws AlraNoException
    {
        getCore().assignTask(taskId);
    }

    /**
     * The raw Collection is passed as is; the returned int is whatever the core reports, not a
     * count made here.
     */
    public int assignTasks(Collection taskIds) throws AlraNoException
    {
        return getCore().assignTasks(taskIds);
    }

    public void reassignTask(BigDecimal taskId) throws AlraNoException
    {
        getCore().reassignTask(taskId);
    }

    public int reassignTasks(Collection taskIds) throws AlraNoException
    {
        return getCore().reassignTasks(taskIds);
    }

    public void reassignTaskToUser(BigDecimal taskId, BigDecimal userId) throws AlraNoException
    {
        getCore().reassignTaskToUser(taskId, userId);
    }

    public int reassignTasksToUser(Collection taskIds, BigDecimal userId) throws AlraNoException
    {
        return getCore().reassignTasksToUser(taskIds, userId);
    }

    public void reassignTaskToRole(BigDecimal taskId, BigDecimal roleId) throws AlraNoException
    {
        getCore().reassignTaskToRole(taskId, roleId);
    }

    public int reassignTasksToRole(Collection taskIds, BigDecimal roleId) throws AlraNoException
    {
        return getCore().reassignTasksToRole(taskIds, roleId);
    }

    public void changeTaskDueDate(BigDecimal taskId, Date dueDate, boolean force) throws AlraNoException
    {
        // force goes through unchanged, and this class does not call dueDateOkForTask first, so
        // any date check is left to the core.
        getCore().changeTaskDueDate(taskId, dueDate, force);
    }

    public int changeTasksDueDate(Collection taskIds, Date dueDate, boolean force) throws AlraNoException
    {
        return getCore().changeTasksDueDate(taskIds, dueDate, force);
    }

    public boolean dueDateOkForTask(BigDecimal taskId, Date dueDate) throws AlraNoException
    {
        return getCore().dueDateOkForTask(taskId, dueDate);
    }

    public void changeTaskPriority(BigDecimal taskId, ID priorityId) throws AlraNoException
    {
        getCore().changeTaskPriority(taskId, priorityId);
    }

    public int changeTasksPriority(Collection taskIds, ID priorityId) throws AlraNoException
    {
        return getCore().changeTasksPriority(taskIds, priorityId);
    }

    public Collection<Priority> getTaskPriorities() throws AlraNoException
    {
        return getCore().getTaskPriorities();
    }

    public com.alvilin.psapi.data.Priority findTaskPriorityById(com.alvilin.client.persistence.common.ID id) throws AlraNoException
    {
        return getCore().findTaskPriorityById(id);
    }

    public Collection<TaskStatus> getTaskStatuses() throws AlraNoException
    {
        return getCore().getTaskStatuses();
    }

}
