/*
 * Carries out task assignment, reassignment, due date and priority operations through a shared
 * instance. Each method gets a new delegate from the factory and forwards its arguments unchanged.
 * Single-task methods return nothing, while collection methods return the delegate's int. Errors
 * surface as the delegate's AlraNoException.
 */
package com.alvilin.portal.helpers;

import com.alvilin.client.delegate.TaskAPIFacadeDelegate;
import com.alvilin.client.delegate.TaskAPIFacadeDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.Priority;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

/**
 *  proxy to the PS or remote-delegate TaskAPIFacade
 */
public class TaskAPIHelper {
    /**
     * Built once when the class loads and handed out by getInstance.
     */
    private static TaskAPIHelper instance = new TaskAPIHelper();

    /**
     * Protected to allow subclasses while steering callers to the shared instance.
     */
    protected TaskAPIHelper() {
    }

    public static TaskAPIHelper getInstance() {
        return instance;
    }

    /**
     * Not cached; each call obtains its delegate afresh.
     */
    private TaskAPIFacadeDelegate getDelegate() {
        return TaskAPIFacadeDelegateFactory.getInstance().newInstance();
    }


    public void assignTask(BigDecimal taskId) throws AlraNoException {
        getDelegate().assignTask( taskId );
    }

    /**
     * Collection variants such as this one return the delegate's int unchanged.
     */
    public int assignTasks(Collection taskIds) throws AlraNoException {
        return getDelegate().assignTasks( taskIds );
    }

    /**
     * The applyToInstance flag is passed through; what it changes beyond the task is decided by
     * the delegate.
     */
    public void changeTaskDueDate(BigDecimal taskId, Date newDueDate, boolean applyToInstance) throws AlraNoException {
    	getDelegate().changeTaskDueDate( taskId, newDueDate, applyToInstance );
    }

    /**
     * Priorities are identified by typed IDs, unlike tasks, which use BigDecimal.
     */
    public void changeTaskPriority(BigDecimal taskId, ID<POType.Priority> priorityId) throws AlraNoException {
        getDelegate().changeTaskPriority( taskId, priorityId );
    }

    public int changeTasksDueDate(Collection taskIds, Date newDueDate, boolean applyToInstance) throws AlraNoException {
    	 return getDelegate().changeTasksDueDate( taskIds, newDueDate, applyToInstance );
     }
    
    public int changeTasksPriority(Collection taskIds, ID<POType.Priority> priorityId) throws AlraNoException {
        return getDelegate().changeTasksPriority( taskIds, priorityId );
    }


    /**
     * This only reports whether the date is acceptable for the task; it does not change the task.
     */
    public boolean dueDateOkForTask(BigDecimal taskId, Date dueDate) throws AlraNoException {
        return getDelegate().dueDateOkForTask( taskId, dueDate );
    }

    public Priority findTaskPriorityById(ID<POType.Priority> priorityId) throws AlraNoException {
        return getDelegate().findTaskPriorityById( priorityId );
    }

    public Collection getTaskPriorities() throws AlraNoException {
        return getDelegate().getTaskPriorities();
    }

    public Collection getTaskStatuses() throws AlraNoException {
        return getDelegate().getTaskStatuses();
    }

    public void reassignTask(BigDecimal taskId) throws AlraNoException {
        getDelegate().reassignTask( taskId );
    }

    public int reassignTasks(Collection taskIds) throws AlraNoException {
        return getDelegate().reassignTasks( taskIds );
    }

    /**
     * Collection reassignment to a role or a user takes one target id for all the tasks.
     */
    public int reassignTasksToRole(Collection taskIds, BigDecimal roleId) throws AlraNoException {
        return getDelegate().reassignTasksToRole( taskIds, roleId );
    }

    public int reassignTasksToUser(Collection taskIds, BigDecimal userId) throws AlraNoException {
        return getDelegate().reassignTasksToUser( taskIds, userId );
    }

    public void reassignTaskToRole(BigDecimal taskId, BigDecimal roleId) throws AlraNoException {
        getDelegate().reassignTaskToRole( taskId, roleId );
    }

    public void reassignTaskToUser(BigDecimal taskId, BigDecimal userId) throws AlraNoException {
        getDelegate().reassignTaskToUser( taskId, userId );
    }
    
}
