/*
 * Declares the task operations a client can call: assigning, reassigning in general or to a given
 * user or role, changing the due date or priority, checking a due date, and reading the available
 * priorities and statuses. Every change comes as a pair. One form takes a single BigDecimal task
 * id and returns nothing; the other takes a Collection of ids and returns an int.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.psapi.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.Priority;
import com.alvilin.psapi.data.TaskStatus;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

/**
 * Client-side face of the TaskAPIFacade service; TaskAPIFacadeCore is its in-process implementation.
 */
public interface TaskAPIFacadeDelegate extends AbstractDelegate
{
    void assignTask(BigDecimal taskId) throws AlraNoException;

    int assignTasks(Collection taskIds) throws AlraNoException;

    void reassignTask(BigDecimal taskId) throws AlraNoException;

    int reassignTasks(Collection taskIds) throws AlraNoException;

    void reassignTaskToUser(BigDecimal taskId, BigDecimal userId) throws AlraNoException;

    int reassignTasksToUser(Collection taskIds, BigDecimal userId) throws AlraNoException;

    void reassignTaskToRole(BigDecimal taskId, BigDecimal roleId) throws AlraNoException;

    int reassignTasksToRole(Collection taskIds, BigDecimal roleId) throws AlraNoException;

    /**
     * force is a boolean passed alongside the new due date; dueDateOkForTask takes the same task
     * id and date without it.
     */
    void changeTaskDueDate(BigDecimal taskId, Date dueDate, boolean force) throws AlraNoException;

    int changeTasksDueDate(Collection taskIds, Date dueDate, boolean force) throws AlraNoException;

    boolean dueDateOkForTask(BigDecimal taskId, Date dueDate) throws AlraNoException;

    /**
     * Priority ids are typed as a raw ID, while task, user and role ids are BigDecimal.
     */
    void changeTaskPriority(BigDecimal taskId, ID priorityId) throws AlraNoException;

    int changeTasksPriority(Collection taskIds, ID priorityId) throws AlraNoException;

    Collection<Priority> getTaskPriorities() throws AlraNoException;

    com.alvilin.psapi.data.Priority findTaskPriorityById(com.alvilin.client.persistence.common.ID id) throws AlraNoException;

    Collection<TaskStatus> getTaskStatuses() throws AlraNoException;

}
