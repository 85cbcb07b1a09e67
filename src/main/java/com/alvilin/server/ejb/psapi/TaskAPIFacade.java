/*
 * Declares the remote task operations: assigning and reassigning tasks (reassigning with no
 * target, to a user or to a role), changing their due date or priority, checking a due date, and
 * listing task priorities and statuses. Each of the six changing actions comes as a pair: a single
 * form that takes one BigDecimal task id and returns nothing, and a bulk form that takes a
 * Collection of ids and returns an int.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.TaskAPIFacadeDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.Priority;
import com.alvilin.psapi.data.TaskStatus;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import javax.ejb.EJBObject;

/**
 * Remote interface of the TaskAPIFacadeBean session bean: its business methods, each forwarded to
 * TaskAPIFacadeCore within an EJB call of the caller.
 */
public interface TaskAPIFacade extends EJBObject
{
    void assignTask(BigDecimal taskId) throws RemoteException, AlraNoException;

    /**
     * The Collection is raw, here and in every bulk form, so the element type of the task ids is
     * not checked at compile time.
     */
    int assignTasks(Collection taskIds) throws RemoteException, AlraNoException;

    void reassignTask(BigDecimal taskId) throws RemoteException, AlraNoException;

    int reassignTasks(Collection taskIds) throws RemoteException, AlraNoException;

    void reassignTaskToUser(BigDecimal taskId, BigDecimal userId) throws RemoteException, AlraNoException;

    int reassignTasksToUser(Collection taskIds, BigDecimal userId) throws RemoteException, AlraNoException;

    void reassignTaskToRole(BigDecimal taskId, BigDecimal roleId) throws RemoteException, AlraNoException;

    int reassignTasksToRole(Collection taskIds, BigDecimal roleId) throws RemoteException, AlraNoException;

    void changeTaskDueDate(BigDecimal taskId, Date dueDate, boolean force) throws RemoteException, AlraNoException;

    int changeTasksDueDate(Collection taskIds, Date dueDate, boolean force) throws RemoteException, AlraNoException;

    /**
     * Takes the same task id and date as changeTaskDueDate, without its force flag, and returns a
     * boolean.
     */
    boolean dueDateOkForTask(BigDecimal taskId, Date dueDate) throws RemoteException, AlraNoException;

    /**
     * Priorities are named by an ID rather than a BigDecimal, the same type findTaskPriorityById
     * takes.
     */
    void changeTaskPriority(BigDecimal taskId, ID priorityId) throws RemoteException, AlraNoException;

    int changeTasksPriority(Collection taskIds, ID priorityId) throws RemoteException, AlraNoException;

    Collection<Priority> getTaskPriorities() throws RemoteException, AlraNoException;

    Priority findTaskPriorityById(ID id) throws RemoteException, AlraNoException;

    /**
     * TaskStatus here is the psapi data type imported above, not the scheduler's TaskStatus enum.
     */
    Collection<TaskStatus> getTaskStatuses() throws RemoteException, AlraNoException;
}
