/*
 * Carries out task changes for the API delegate: claiming, releasing and redirecting a task's
 * assignment, moving its due date and changing its priority, singly or over a collection of ids.
 * Each single-task method keeps the same order: an optional authorization check that throws
 * AlraNoException when refused, loading the task through TaskUtil, a status test against one of
 * three fixed status sets that returns false on a mismatch, then setting fields and saving through
 * TaskUtil. Assignment state is carried by the sign of the task's group id, which assignTask and
 * reassignTaskToUserInternal make negative and reassignTask turns back positive. The batch methods
 * call the single-task form with the check on and return how many tasks changed.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.client.delegate.AuthorizationAPIDelegateFactory;
import com.alvilin.client.delegate.TaskAPIDelegate;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskSendToList;
import com.alvilin.client.persistence.TaskSendToListFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GroupInfo;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.data.TaskCreationResult;
import com.alvilin.server.CoreBean;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.TaskCore;
import com.alvilin.server.core.TaskUtil;
import com.alvilin.server.core.UserCore;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

/**
 * @file TaskAPICore.java
 * Implementation of the API delegate for task actions
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.api.TaskAPIBean")
public class TaskAPICore implements TaskAPIDelegate {
	private static final Logger log = Logger.getLogger(TaskAPICore.class);
	
	/**
	 * Single shared instance built at class load; with the private constructor, getInstance is the
	 * only way to get one.
	 */
	private static final TaskAPICore instance = new TaskAPICore();
	
	/**
	 * Get an instance of this object
	 * @return instance
	 */
	public static TaskAPICore getInstance() {
		return instance;
	}

	private TaskAPICore() {
	}
	
	@Override
	@TransactionType(propagation = Propagation.REQUIRED)
    public boolean assignTask(BigDecimal taskId) throws AlraNoException {
        // Claims the task for the user from EjbServerUtils.getCurrentUserId, converted to a
        // BigDecimal through ID.getBigDecimal.
        return assignTask(taskId, ID.getBigDecimal(EjbServerUtils.getCurrentUserId()));
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean assignTask(BigDecimal taskId, BigDecimal userId) throws AlraNoException {
        // Authorization with action code 7 runs before the task is loaded, and a refusal throws
        // rather than returning false, which lets assignTasks log it and go on.
        if (!AuthorizationAPIDelegateFactory.getInstance().newInstance().canExecuteAction(7, taskId))
            throw new AlraNoException("You are not authorized to perform this action");
        Task task = TaskUtil.getTask(ID.get(POType.Task, taskId));
        // Claims only a task whose group id is positive and whose status is in
        // changeableAssignmentTaskStatuses. The group is kept but stored negated, so group 42
        // becomes -42; reassignTask can later restore 42, and a second assignTask on the same task
        // sees -42 and returns false.
        if (ID.getBigDecimal(task.getGroupId()).longValue() > 0 && canChangeTaskAssignment(task)) {
            task.setGroupId(ID.get(POType.UserGroup, ID.getBigDecimal(task.getGroupId()).negate()));
            task.setGroupIdType(TaskCore.TASK_NO_ROLE_TYPE_ID);
            task.setUserId(ID.get(POType.User, userId));
            TaskUtil.saveTask(task);
            return Boolean.TRUE.booleanValue();
        }
        return Boolean.FALSE.booleanValue();
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int assignTasks(Collection taskIds) throws AlraNoException {
        // Uses the same current-user default as the single-task assignTask.
        return assignTasks(taskIds, ID.getBigDecimal(EjbServerUtils.getCurrentUserId()));
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int assignTasks(Collection taskIds, BigDecimal userId) throws AlraNoException {
        // Each task is attempted independently. A AlraNoException is logged and counted as a
        // failure rather than stopping the loop. The return value is the number of tasks actually
        // changed, 0 for an empty collection.
        int successCount = 0;
        for (Iterator it = taskIds.iterator(); it.hasNext();) {
            // The raw Collection is cast entry by entry, so a non-BigDecimal entry throws
            // ClassCastException and ends the loop, since only AlraNoException is caught.
            BigDecimal taskId = (BigDecimal)it.next();
            try {
                if (assignTask(taskId, userId))
                    successCount++;
            } catch (AlraNoException ex) {
                log.error("Cannot assign task=" + taskId + ": " + ex);
            }
        }

        return successCount;
    }

    /**
     * Status codes, compared as strings, under which assignTask and every reassign method may
     * change the assignment; the due-date and priority sets add "21".
     */
    private static final Set<String> changeableAssignmentTaskStatuses = new TreeSet(Arrays.asList(new String[] {
            "11", "12"
    }));

    private boolean canChangeTaskAssignment(Task task) {
        // TreeSet.contains throws NullPointerException for a null status, so a task without a
        // status fails instead of returning false.
        return changeableAssignmentTaskStatuses.contains(task.getStatus());
    }

    /**
     * Statuses under which changeTaskDueDate may move the due date.
     */
    private static final Set<String> changeableDueDateTaskStatuses = new TreeSet(Arrays.asList(new String[] {
            "11", "12", "21"
    }));

    private boolean canChangeTaskDueDate(Task task) {
        return changeableDueDateTaskStatuses.contains(task.getStatus());
    }

    /**
     * Statuses under which changeTaskPriority may set the priority; currently the same codes as
     * the due-date set.
     */
    private static final Set<String> changeablePriorityTaskStatuses = new TreeSet(Arrays.asList(new String[] {
            "11", "12", "21"
    }));

    private boolean canChangeTaskPriority(Task task) {
        return changeablePriorityTaskStatuses.contains(task.getStatus());
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean reassignTask(BigDecimal taskId, boolean needAuthorizationCheck) throws AlraNoException {
        // Checked with action code 8 and skippable by callers that have authorized already;
        // reassignTasks always passes true.
        if (needAuthorizationCheck && !AuthorizationAPIDelegateFactory.getInstance().newInstance().canExecuteAction(8, taskId))
            throw new AlraNoException("You are not authorized to perform this action");
        Task task = TaskUtil.getTask(ID.get(POType.Task, taskId));
        if (!canChangeTaskAssignment(task))
            return Boolean.FALSE.booleanValue();
        // Only a negative group id is negated, so a task taken through assignTask (group -42) gets
        // its group back as 42. A group id that is already positive is kept as it is.
        if (ID.getBigDecimal(task.getGroupId()).longValue() < 0)
            task.setGroupId(ID.get(POType.UserGroup, ID.getBigDecimal(task.getGroupId()).negate()));
        // Releases the task from any single user with group type 0 and user id -1, the same pair
        // reassignTaskToRole writes.
        task.setGroupIdType(BigDecimal.valueOf(0L));
        task.setUserId(ID.get(POType.User, BigDecimal.valueOf(-1L)));
        TaskUtil.saveTask(task);
        return Boolean.TRUE.booleanValue();
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int reassignTasks(Collection taskIds) {
        // Only AlraNoException is caught. Any other exception from one task ends the whole
        // batch, which runs in the same transaction as its callers.
        int successCount = 0;
        for (Iterator it = taskIds.iterator(); it.hasNext();) {
            // Same cast as in assignTasks: a non-BigDecimal entry throws ClassCastException and
            // stops the batch.
            BigDecimal taskId = (BigDecimal)it.next();
            try {
                if (reassignTask(taskId, true))
                    successCount++;
            } catch (AlraNoException ex) {
                log.error("Cannot reassign task=" + taskId + ": " + ex);
            }
        }

        return successCount;
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean reassignTaskToUser(BigDecimal taskId, BigDecimal userId, boolean needAuthorizationCheck) throws AlraNoException {
        // Delegates to the private form so reassignTasksToUser can share the same steps with the
        // check forced on.
        return reassignTaskToUserInternal(taskId, userId, needAuthorizationCheck);
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int reassignTasksToUser(Collection<BigDecimal> taskIds, BigDecimal userId) throws AlraNoException {
        // A refused or failed task is logged and skipped; the count covers only tasks for which
        // reassignTaskToUserInternal returned true.
        int successCount = 0;
        for (Iterator it = taskIds.iterator(); it.hasNext();) {
            BigDecimal taskId = (BigDecimal)it.next();
            try {
                if (reassignTaskToUserInternal(taskId, userId, true))
                    successCount++;
            } catch (AlraNoException ex) {
                log.error("Cannot reassign task=" + taskId + ": " + ex);
            }
        }

        return successCount;
    }

    private boolean reassignTaskToUserInternal(BigDecimal taskId, BigDecimal userId, boolean needAuthorizationCheck) throws AlraNoException {
        // Authorization depends on both the target user and the task, through canReassignToUser,
        // rather than on a fixed action code.
        if (needAuthorizationCheck
                && !AuthorizationAPIDelegateFactory.getInstance().newInstance().canReassignToUser(userId, taskId))
            throw new AlraNoException("You are not authorized to perform this action");
        Task task = TaskUtil.getTask(ID.get(POType.Task, taskId));
        if (!canChangeTaskAssignment(task))
            return Boolean.FALSE.booleanValue();
        // Only a positive group id is negated, so an unclaimed task in group 42 becomes -42 as in
        // assignTask, while a task already held (group -42) keeps -42 when moved to another user.
        // Unlike assignTask, a negative group id does not block the move.
        if (ID.getBigDecimal(task.getGroupId()).longValue() > 0)
            task.setGroupId(ID.get(POType.UserGroup, ID.getBigDecimal(task.getGroupId()).negate()));
        task.setGroupIdType(TaskCore.TASK_NO_ROLE_TYPE_ID);
        task.setUserId(ID.get(POType.User, userId));
        TaskUtil.saveTask(task);
        return Boolean.TRUE.booleanValue();
    }


    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean reassignTaskToRole(BigDecimal taskId, BigDecimal roleId, boolean needAuthorizationCheck) throws AlraNoException {
        if (needAuthorizationCheck
                && !AuthorizationAPIDelegateFactory.getInstance().newInstance().canReassignToRole(roleId, taskId))
            throw new AlraNoException("You are not authorized to perform this action");
        Task task = TaskUtil.getTask(ID.get(POType.Task, taskId));
        if (!canChangeTaskAssignment(task))
            return Boolean.FALSE.booleanValue();
        // The role id replaces the group id as given with no sign change, so passing 42 leaves the
        // task unclaimed in group 42, ready for a later assignTask to negate it.
        task.setGroupId(ID.get(POType.UserGroup, roleId));
        task.setGroupIdType(BigDecimal.valueOf(0L));
        task.setUserId(ID.get(POType.User, BigDecimal.valueOf(-1L)));
        TaskUtil.saveTask(task);
        return Boolean.TRUE.booleanValue();
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int reassignTasksToRole(Collection<BigDecimal> taskIds, BigDecimal roleId) throws AlraNoException {
        int successCount = 0;
        for (Iterator it = taskIds.iterator(); it.hasNext();) {
            BigDecimal taskId = (BigDecimal)it.next();
            try {
                if (reassignTaskToRole(taskId, roleId, true))
                    successCount++;
            } catch (AlraNoException ex) {
                log.error("Cannot reassign task=" + taskId + ": " + ex);
            }
        }

        return successCount;
    }


    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean changeTaskDueDate(BigDecimal taskId, Date dueDate, boolean force, boolean needAuthorizationCheck) throws AlraNoException {
        // Checked with action code 10 when requested.
        if (needAuthorizationCheck &&
             !AuthorizationAPIDelegateFactory.getInstance().newInstance().canExecuteAction(10, taskId))
            throw new AlraNoException("You are not authorized to perform this action");

        Task task = TaskUtil.getTask(ID.get(POType.Task, taskId));
        if (!canChangeTaskDueDate(task))
            return Boolean.FALSE.booleanValue();

        // force skips only the date test; the authorization and status checks above still apply.
        // Without force, a null dueDate throws NullPointerException inside dueDateOkForTask.
        if (!force && !dueDateOkForTask(task, dueDate))
            return Boolean.FALSE.booleanValue();

        // The Date is converted with UtilityAllCore.toTimestamp before it is stored.
        task.setDueDate(UtilityAllCore.toTimestamp(dueDate));
        TaskUtil.saveTask(task);
        return Boolean.TRUE.booleanValue();
    }


    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean dueDateOkForTask(BigDecimal taskId, Date dueDate) throws AlraNoException {
        // Loads the task and runs the same test changeTaskDueDate uses when not forced, with no
        // authorization check and no save.
        Task task = TaskUtil.getTask(ID.get(POType.Task, taskId));
        return dueDateOkForTask(task, dueDate);
    }

    private boolean dueDateOkForTask(Task task, Date dueDate) throws AlraNoException {
        // A date earlier than the current clock time is refused before any recipient lookup; a
        // date equal to now passes.
        if (dueDate.getTime() < System.currentTimeMillis()) {
            return false;
        }

        // find each recipient
        GroupInfo recipients = new GroupInfo();

        // The task's send-to entries name its recipients; a null list yields true at once, while
        // an empty list still reaches the conflict test below.
        List<TaskSendToList> sendTos = TaskSendToListFactory.getInstance().findByTaskId(task.getId());
        if (sendTos != null) {
            log.debug("dueDateOkForTask: task " + task.getTaskId() + ": has sendTos " + sendTos);

            for (TaskSendToList sendTo : sendTos) {
                String recipId = sendTo.getSendToId();
                log.debug("Finding user/group for recipient " + recipId);
                // Entries are matched by prefix: "USER:abc" resolves user abc and "ROLE:abc"
                // resolves group abc, with the full entry kept as the recipient key. A null
                // send-to id throws NullPointerException here.
                if (recipId.startsWith("USER:")) {
                    String username = recipId.substring("USER:".length());
                    addUserToGroupInfo(username, recipId, recipients);
                }
                else if (recipId.startsWith("ROLE:")) {
                    String rolename = recipId.substring("ROLE:".length());
                    addGroupToGroupInfo(rolename, recipId, recipients);
                }
                else {
                    // invalid username or rolename?  resolve it however we can
                    addToGroupInfo(recipId, recipients);
                }
            }

            TaskCreationResult result = new TaskCreationResult();

            Calendar dueDateCalendar = Calendar.getInstance();
            dueDateCalendar.setTime(dueDate);

            // The date is accepted exactly when hasCalendarConflicts on this result reports false.
            return !result.hasCalendarConflicts();
        }
        log.debug("sendTos was null; nothing to verify.  Task = " + task);
        return true;
    }

    private void addUserToGroupInfo(String username, String recipId, GroupInfo groupInfo) throws AlraNoException {
        // A null id from UserCore.getOrCreateUserId is only logged as a warning and the recipient
        // skipped, so an unknown user does not fail the due-date check.
        BigDecimal userId = UserCore.getOrCreateUserId(username);
        if (userId != null) {
            log.debug("Found user " + userId + " for recipient " + recipId);
            groupInfo.addUser(recipId, userId);
        }
        else {
            log.warn("Couldn't find user '" + username + "' for recipient " + recipId);
        }
    }

    private void addGroupToGroupInfo(String rolename, String recipId, GroupInfo groupInfo) throws AlraNoException {
        // As for users, a null group from GroupCore.getOrCreateGroup is logged and skipped rather
        // than failing the check.
        UserGroup group = GroupCore.getOrCreateGroup(rolename);
        if (group != null) {
            log.debug("Found group " + group.getGroupId() + " for recipient " + recipId);
            groupInfo.addGroup(group);
        }
        else {
            log.warn("Couldn't find group '" + rolename + "' for recipient " + recipId);
        }
    }

    /**
     * Tries the name as a user first, so a name that resolves both ways is added only as a user,
     * keyed by the bare name. For a found user getOrCreateUserId runs twice, here and in
     * addUserToGroupInfo.
     */
    private void addToGroupInfo(String recipient, GroupInfo groupInfo) throws AlraNoException {
        // could be either a username or a role name
        if (UserCore.getOrCreateUserId(recipient) != null)
            addUserToGroupInfo(recipient, recipient, groupInfo);
        else if (GroupCore.getOrCreateGroup(recipient) != null)
            addGroupToGroupInfo(recipient, recipient, groupInfo);
        else
            log.warn("Couldn't understand recipient '" + recipient + "' to check calendars for due date");
    }



    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int changeTasksDueDate(Collection<BigDecimal> taskIds, Date dueDate, boolean force) throws AlraNoException {
        // The same dueDate and force apply to every id, always with the authorization check on; a
        // refused or failed task is logged and not counted.
        int successCount = 0;
        for (BigDecimal taskId : taskIds) {
            try {
                if (changeTaskDueDate(taskId, dueDate, force, true))
                    successCount++;
            } catch (AlraNoException ex) {
                log.error("Cannot change due date for task=" + taskId + ": " + ex);
            }
        }

        return successCount;
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean changeTaskPriority(BigDecimal taskId, ID<POType.Priority> priorityId, boolean needAuthorizationCheck) throws AlraNoException {
        // Checked with action code 12 when requested.
        if (needAuthorizationCheck &&
             !AuthorizationAPIDelegateFactory.getInstance().newInstance().canExecuteAction(12, taskId))
            throw new AlraNoException("You are not authorized to perform this action");

        Task task = TaskUtil.getTask(ID.get(POType.Task, taskId));
        // Priority uses its own status set, so it can be changed under status "21" where the
        // assignment cannot.
        if (!canChangeTaskPriority(task))
            return Boolean.FALSE.booleanValue();

        task.setPriorityId(priorityId);
        TaskUtil.saveTask(task);
        return Boolean.TRUE.booleanValue();
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int changeTasksPriority(Collection<BigDecimal> taskIds, ID<POType.Priority> priorityId) throws AlraNoException {
        // Each id is tried with the check on; AlraNoException is logged per task and the count
        // covers only tasks that changed.
        int successCount = 0;
        for (BigDecimal taskId : taskIds) {
            try {
                if (changeTaskPriority(taskId, priorityId, true))
                    successCount++;
            } catch (AlraNoException ex) {
                log.error("Cannot change priority for task=" + taskId + ": " + ex);
            }
        }

        return successCount;
    }

}
