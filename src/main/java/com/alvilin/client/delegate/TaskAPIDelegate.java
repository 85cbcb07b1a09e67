/*
 * Declares the task operations that clients call on remote tasks: assigning, reassigning to a user
 * or role, changing due dates and priorities, and checking a due date. Single-task methods return
 * a boolean, and batch methods take a collection of task IDs and return an int.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

/**
 * The annotation links this delegate to its JNDI constant and to the remote TaskAPIInterface.
 */
@DelegateBean( jndiConstant="EJB_TASK_API", remoteInterfaceName="com.alvilin.server.ejb.api.TaskAPIInterface")
public interface TaskAPIDelegate extends AbstractDelegate
{
    // assign(s)Task(s)
    public boolean assignTask(BigDecimal taskID) throws AlraNoException;
    /**
     * Task and user IDs are plain BigDecimal values, not typed ID objects.
     */
    public boolean assignTask(BigDecimal taskID, BigDecimal userID) throws AlraNoException;
    /**
     * taskIDs is a raw Collection, so its element type is not checked at compile time, unlike the
     * Collection<BigDecimal> parameters further down.
     */
    public int assignTasks( Collection taskIDs) throws AlraNoException;
    public int assignTasks( Collection taskIDs, BigDecimal userID) throws AlraNoException;
    //reassign(s)Task(s)
    public boolean reassignTask( BigDecimal taskID, boolean makeAdhoc ) throws AlraNoException;
    /**
     * The batch form takes no makeAdhoc flag, unlike the single-task reassignTask.
     */
    public int reassignTasks( Collection taskIDs ) throws AlraNoException;

    public boolean reassignTaskToUser( BigDecimal taskID, BigDecimal userID, boolean makeAdhoc ) throws AlraNoException;
    /**
     * Like the other batch methods, this one drops the makeAdhoc flag.
     */
    public int reassignTasksToUser( Collection<BigDecimal> taskIDs, BigDecimal userID) throws AlraNoException;
    public boolean reassignTaskToRole( BigDecimal taskID, BigDecimal roleID, boolean makeAdhoc ) throws AlraNoException;
    public int reassignTasksToRole( Collection<BigDecimal> taskIDs, BigDecimal roleID ) throws AlraNoException;
    //changeTasksDueDate
    public boolean changeTaskDueDate( BigDecimal taskID, Date dueDate, boolean makeAdhoc, boolean notifyAssignee ) throws AlraNoException;
    /**
     * Keeps notifyAssignee but drops makeAdhoc, unlike changeTaskDueDate.
     */
    public int changeTasksDueDate( Collection<BigDecimal> taskIDs, Date dueDate, boolean notifyAssignee ) throws AlraNoException;
    /// dueDateOkForTask
    public boolean dueDateOkForTask( BigDecimal taskID, Date dueDate ) throws AlraNoException;
    //changeTaskPriority
    public boolean changeTaskPriority( BigDecimal taskID, ID<POType.Priority> priority, boolean makeAdhoc ) throws AlraNoException;
    /**
     * Priority is passed as a typed ID<POType.Priority>, although the task IDs stay BigDecimal.
     */
    public int changeTasksPriority( Collection<BigDecimal> taskIDs, ID<POType.Priority> priority ) throws AlraNoException;

}
