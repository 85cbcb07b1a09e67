package com.alvilin.server.ejb.api;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;

import javax.ejb.EJBObject;

/**
 * Remote task operations. Single-task methods report success as a boolean, while bulk methods
 * return an int count that can be lower than the number of IDs passed when some tasks fail. For
 * example, five IDs with two refused returns 3. The collections in assignTasks and reassignTasks
 * are raw, so their element type is not checked when compiling, whereas the other bulk methods
 * declare BigDecimal elements. Bulk methods take no sendEmail flag for reassignment, and no
 * allowExceedProcessDueDate flag for due dates. Only the single-task forms expose those choices.
 */
public interface TaskAPIInterface extends EJBObject
{

    /**
     * Restore the task to the default participant and priority
     * @param task_id  id of the task to restore
     * @return true if put on queue, false if an error occurred
     * @throws RemoteException
     * @throws AlraNoException
     */
    public boolean assignTask(BigDecimal task_id)
            throws RemoteException, AlraNoException;

    /**
     * Move task to a specific user
     * @param task_id  id of the task to assign
     * @param user_id id of the user
     * @return true if put on queue, false if an error occurred
     * @throws RemoteException
     * @throws AlraNoException
     */
    public boolean assignTask(BigDecimal task_id, BigDecimal user_id)
            throws RemoteException, AlraNoException;

    /**
     * Restore these tasks to their default participants and priorities
     * @param task_ids  Collection of task ids to assign
     * @return the number of tasks that were placed in a user's work queue
     * @throws RemoteException
     * @throws AlraNoException
     */
    public int assignTasks(Collection task_ids)
            throws RemoteException, AlraNoException;

    /**
     * Move tasks to a specific user
     * @param task_ids  Collection of task ids to assign
     * @param user_id id of the user
     * @return the number of tasks that were placed in a user's work queue
     * @throws RemoteException
     * @throws AlraNoException
     */
    public int assignTasks(Collection task_ids, BigDecimal user_id)
            throws RemoteException, AlraNoException;

    /**
     * Reassign this task back to its default participant
     * @param taskId
     * @param sendEmail true to notify the task owner, false otherwise
     * @return true if put on queue, false if an error occurred
     * @throws RemoteException
     * @throws AlraNoException
     */
    public boolean reassignTask(BigDecimal taskId, boolean sendEmail)
            throws RemoteException, AlraNoException;

    /**
     * Reassign these tasks back to their default participants
     * @param taskIds
     * @return number of tasks which were assigned or assignable, as a User
     * @throws RemoteException
     * @throws AlraNoException
     */
    public int reassignTasks(Collection taskIds)
            throws RemoteException, AlraNoException;

    /**
     * Reassign a task to a specific user
     * @param task_id
     * @param user_id
     * @param sendEmail true to notify the new task owner, false otherwise
     * @return true if put on queue, false if an error occurred
     * @throws RemoteException
     * @throws AlraNoException
     */
    public boolean reassignTaskToUser(BigDecimal task_id, BigDecimal user_id, boolean sendEmail)
            throws RemoteException, AlraNoException;

    /**
     * Reassign these tasks to a specific user
     * @param taskIds
     * @param user_ids
     * @return number of tasks which were assigned or assignable, as a User
     * @throws RemoteException
     * @throws AlraNoException
     */
    public int reassignTasksToUser(Collection<BigDecimal> taskIds, BigDecimal user_ids)
            throws RemoteException, AlraNoException;

    /**
     * Reassign a task to a specific role
     * @param task_id
     * @param role_id
     * @param sendEmail true to notify the new task owner, false otherwise
     * @return true if put on queue, false if an error occurred
     * @throws RemoteException
     * @throws AlraNoException
     */
    public boolean reassignTaskToRole(BigDecimal task_id, BigDecimal role_id, boolean sendEmail)
            throws RemoteException, AlraNoException;

    /**
     * Reassign these tasks to a specific role
     * @param taskIds
     * @param role_ids
     * @return number of tasks which were assigned or assignable, as a User
     * @throws RemoteException
     * @throws AlraNoException
     */
    public int reassignTasksToRole(Collection<BigDecimal> taskIds, BigDecimal role_ids)
            throws RemoteException, AlraNoException;

    /**
     * Change the due date of a task
     * @param task_id
     * @param newDueDate  Date holding the new due date
     * @param notify send email notification if task is changed
     * @param allowExceedProcessDueDate
     * @return true if the call was successful, false otherwise
     * @throws RemoteException
     * @throws AlraNoException
     */
    public boolean changeTaskDueDate(BigDecimal task_id, Date newDueDate, boolean notify, boolean allowExceedProcessDueDate)
            throws RemoteException, AlraNoException;

    /**
     * Change the due date on the specified list of tasks to a new date
     * @param taskIds
     * @param newDueDate  Date holding the new due date
     * @param notify true to send email notification, false otherwise
     * @return number of tasks changed, which may be less than the number of
     * tasks requested if there are errors for some tasks (such as
     * insufficient privileges, or some other error that makes it
     * impossible to change the due date)
     * @throws RemoteException
     * @throws AlraNoException
     */
    public int changeTasksDueDate(Collection<BigDecimal> taskIds, Date newDueDate, boolean notify)
            throws RemoteException, AlraNoException;

    /**
     * Determines if the indicated due date fits within the due date constraints
     * of the current outer parent (e.g. process instance or subprocess).
     * @param task_id
     * @param dueDate
     * @return true if the due date is OK, false otherwise
     * @throws RemoteException
     * @throws AlraNoException
     */
    public boolean dueDateOkForTask(BigDecimal task_id, Date dueDate)
            throws RemoteException, AlraNoException;

    /**
     * Change the priority of a task
     * @param task_id
     * @param priority_id A valid priority id. If 0 is specified, this causes
     * reinitialization to the default task priority.
     * @param notify
     * @return true if the call was successful, false otherwise
     * @throws RemoteException
     * @throws AlraNoException
     */
    public boolean changeTaskPriority(BigDecimal task_id, ID<POType.Priority> priority_id, boolean notify)
            throws RemoteException, AlraNoException;

    /**
     * Change the priority of tasks to a specific priority
     * @param task_ids Collection of task ids to API on
     * @param priority_id A valid priority id. If 0 is specified, this causes
     * reinitialization to the default task priority.
     * @return the number of tasks that were placed in a user's work queue
     * @throws RemoteException
     * @throws AlraNoException
     */
    public int changeTasksPriority(Collection<BigDecimal> task_ids, ID<POType.Priority> priority_id)
            throws RemoteException, AlraNoException;

}
