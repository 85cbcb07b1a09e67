package com.alvilin.portal.service;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.TaskServicesDelegate;
import com.alvilin.client.delegate.TaskServicesDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.TaskSummary;
import com.alvilin.portal.helpers.AuthorizationAPIHelper;
import com.alvilin.portal.helpers.TaskAPIHelper;
import com.alvilin.portal.helpers.UserGroupAPIHelper;
import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserGroup;
import com.alvilin.server.ejb.taskservices.TaskFilter;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TaskReassignmentService {

   private static TaskReassignmentService instance = new TaskReassignmentService();

  /**
   * Only tasks whose status string is one of these values are collected for reassignment. All
   * other statuses are skipped.
   */
  private static final Set<String> changeableAssignmentTaskStatuses = new TreeSet<String>(Arrays.asList("11", "12"));

  public static TaskReassignmentService getInstance() {
    return instance;
  }

  /**
   * The submitted count is the size of the given collection. The modified count comes from the
   * reassignment call, so it is not checked against the input.
   */
  public TaskReassignmentResult reassignTasks(Collection<BigDecimal> ids) throws AlraNoException {
    return new TaskReassignmentResult(ids.size(), TaskAPIHelper.getInstance().reassignTasks(ids));
  }

  /**
   * Reassign a list of tasks to the user or group specified by <code>participant</code>
   *
   * @param taskIds tasks to reassign
   * @param participant user or role to assign to
   * @throws AlraNoException
   */
  public TaskReassignmentResult reassignTasksToUserOrRole(Collection<BigDecimal> taskIds, String participant) throws AlraNoException {
    int modified = 0;
    // Users are looked up before groups, so a name that matches both a user and a group goes to
    // the user.
    User user = UserGroupAPIHelper.getInstance().findUserByName(participant);
    if (user != null) {
      long userId = user.getUserID();
      // The authorization check runs before any task is touched. A refusal throws, and nothing is
      // reassigned.
      if (!AuthorizationAPIHelper.getInstance().canReassignsToUser(BigDecimal.valueOf(userId), taskIds)) {
        throw new TaskReassignmentException(TaskReassignmentException.ErrorCode.USER_OR_GROUP_NOT_AUTHORIZED, "User or group is not authorized");
      }
      modified = TaskAPIHelper.getInstance().reassignTasksToUser(taskIds, new BigDecimal(userId));
    } else {
      UserGroup group = UserGroupAPIHelper.getInstance().findUserGroupByName(participant);
      if (group == null) {
        // A name that matches neither a user nor a group throws instead of returning a zero count.
        throw new TaskReassignmentException(TaskReassignmentException.ErrorCode.USER_OR_GROUP_NOT_FOUND, "User or group not found");
      }
      long groupId = group.getUserGroupId().longValue();
      if (!AuthorizationAPIHelper.getInstance().canReassignsToRole(BigDecimal.valueOf(groupId), taskIds)) {
        throw new TaskReassignmentException(TaskReassignmentException.ErrorCode.USER_OR_GROUP_NOT_AUTHORIZED, "User or group is not authorized");
      }
      modified = TaskAPIHelper.getInstance().reassignTasksToRole(taskIds, new BigDecimal(groupId));
    }
    return new TaskReassignmentResult(taskIds.size(), modified);
  }

  /**
   * Reassign all reassignable tasks for the BPD instance and flow object to a new
   * user or group (role)
   *
   * @param bpdInstanceId BPD instance
   * @param flowObjId flow object id
   * @param participant participant
   * @throws AlraNoException
   */
  public TaskReassignmentResult reassignTasksToUserOrRole(BPDInstanceId bpdInstanceId, String flowObjId, String participant) throws AlraNoException {
    Collection<BigDecimal> tasksIds = getReassignableTasks(bpdInstanceId, flowObjId);
    return reassignTasksToUserOrRole(tasksIds, participant);
  }

  /**
   * Reassign all reassignable tasks for the BPD instance and flow object back to the
   * original role.
   *
   * @param bpdInstanceId BPD instance
   * @param flowObjId flow object id
   * @throws AlraNoException
   */
  public TaskReassignmentResult reassignTasksBackToRole(BPDInstanceId bpdInstanceId, String flowObjId) throws AlraNoException {
    Collection<BigDecimal> tasksIds = getReassignableTasks(bpdInstanceId, flowObjId);
    return reassignTasks(tasksIds);
  }

  /**
   * The ids go into a set, so duplicate task ids are counted once in the submitted total. If no
   * task matches, the set is empty.
   */
  private Collection<BigDecimal> getReassignableTasks(BPDInstanceId bpdInstanceId, String flowObjId) throws AlraNoException {
    TaskServicesDelegate taskServices = TaskServicesDelegateFactory.getInstance().newInstance();
    Set<BigDecimal> tasksIds = new HashSet<BigDecimal>();
    TaskFilter filter = new TaskFilter();
    filter.setBpdInstanceId(bpdInstanceId);
    filter.setFlowObjectId(flowObjId);
    List<TaskSummary> tasks = taskServices.findTasks(filter);
    for (TaskSummary task : tasks) {
      if (changeableAssignmentTaskStatuses.contains(task.getStatus())) {
        tasksIds.add(new BigDecimal(task.getId()));
      }
    }
    return tasksIds;
  }
}
