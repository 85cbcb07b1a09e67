/*
 * Implements the task operations behind the session bean, delegating task changes to a
 * TaskAPIDelegate and reading priorities and statuses through DAOs. Every task operation creates a
 * fresh delegate from TaskAPIDelegateFactory. Single-task variants turn a false result from the
 * delegate into an AlraNoException, while batch variants return the delegate's int unchecked. Task
 * operations declare REQUIRED transaction propagation, the three lookups SUPPORTS. Status lookup
 * also resolves the current user's locale to attach a localized display name to each status.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.SecurityDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.TaskAPIDelegate;
import com.alvilin.client.delegate.TaskAPIDelegateFactory;
import com.alvilin.client.delegate.TaskAPIFacadeDelegate;
import com.alvilin.client.persistence.TWResourceBundleGroup;
import com.alvilin.client.persistence.TWResourceBundleGroupFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.Priority;
import com.alvilin.psapi.data.TaskStatus;
import com.alvilin.server.CoreBean;
import com.alvilin.server.core.UserCore;
import com.alvilin.server.psapi.dao.DAOException;
import com.alvilin.server.psapi.dao.PriorityDAO;
import com.alvilin.server.psapi.dao.PriorityDAOImpl;
import com.alvilin.server.psapi.dao.TaskStatusDAOImpl;
import com.alvilin.utility.GenericsUtils;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.springframework.transaction.annotation.Propagation;

@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.psapi.TaskAPIFacadeBean")
public class TaskAPIFacadeCore implements TaskAPIFacadeDelegate
{
  /**
   * Builds a new exception per failure with a fixed message; it is thrown only when a single-task
   * delegate call returns false.
   */
  private static AlraNoException newYourPermissionsException()
  {
    return new AlraNoException("User has no permissions (internal).");
  }

  /**
   * A false return from the delegate becomes an exception, so callers learn of a refusal only by
   * catching AlraNoException.
   */
  @TransactionType(propagation = Propagation.REQUIRED)
  public void assignTask(BigDecimal taskId) throws AlraNoException
  {
    TaskAPIDelegate delegate = TaskAPIDelegateFactory.getInstance().newInstance();
    boolean success = delegate.assignTask(taskId);
    if (!success)
      throw newYourPermissionsException();
  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public int assignTasks(Collection taskIds) throws AlraNoException
  {
    TaskAPIDelegate delegate = TaskAPIDelegateFactory.getInstance().newInstance();
    return delegate.assignTasks(taskIds);
  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public void reassignTask(BigDecimal taskId) throws AlraNoException
  {
    TaskAPIDelegate delegate = TaskAPIDelegateFactory.getInstance().newInstance();
    // Unlike the delegate's assignTask call above, its reassignTask call takes a trailing true
    // argument.
    boolean success = delegate.reassignTask(taskId, true);
    if (!success)
      throw newYourPermissionsException();
  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public int reassignTasks(Collection taskIds) throws AlraNoException
  {
    TaskAPIDelegate delegate = TaskAPIDelegateFactory.getInstance().newInstance();
    // Batch calls return the delegate's count without turning anything into an exception, so a
    // caller must inspect the number itself.
    return delegate.reassignTasks(taskIds);
  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public void reassignTaskToUser(BigDecimal taskId, BigDecimal userId) throws AlraNoException
  {
    TaskAPIDelegate delegate = TaskAPIDelegateFactory.getInstance().newInstance();
    // Same false-to-exception rule as reassignTask, with the user id placed between the task id
    // and the true argument.
    boolean success = delegate.reassignTaskToUser(taskId, userId, true);
    if (!success)
      throw newYourPermissionsException();
  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public int reassignTasksToUser(Collection taskIds, BigDecimal userId) throws AlraNoException
  {
    TaskAPIDelegate delegate = TaskAPIDelegateFactory.getInstance().newInstance();
    return delegate.reassignTasksToUser(taskIds, userId);
  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public void reassignTaskToRole(BigDecimal taskId, BigDecimal roleId) throws AlraNoException
  {
    TaskAPIDelegate delegate = TaskAPIDelegateFactory.getInstance().newInstance();
    // Same pattern with a role id in place of the user id.
    boolean success = delegate.reassignTaskToRole(taskId, roleId, true);
    if (!success)
      throw newYourPermissionsException();
  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public int reassignTasksToRole(Collection taskIds, BigDecimal roleId) throws AlraNoException
  {
    TaskAPIDelegate delegate = TaskAPIDelegateFactory.getInstance().newInstance();
    return delegate.reassignTasksToRole(taskIds, roleId);
  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public void changeTaskDueDate(BigDecimal taskId, Date dueDate, boolean force) throws AlraNoException
  {
    TaskAPIDelegate delegate = TaskAPIDelegateFactory.getInstance().newInstance();
    // force is forwarded as given, followed by the same trailing true that the other single-task
    // delegate calls here receive.
    boolean success = delegate.changeTaskDueDate(taskId, dueDate, force, true);
    if (!success)
      throw newYourPermissionsException();
  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public int changeTasksDueDate(Collection taskIds, Date dueDate, boolean force) throws AlraNoException
  {
    TaskAPIDelegate delegate = TaskAPIDelegateFactory.getInstance().newInstance();
    // The batch form passes only taskIds, dueDate and force, with no trailing flag.
    return delegate.changeTasksDueDate(taskIds, dueDate, force);
  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public boolean dueDateOkForTask(BigDecimal taskId, Date dueDate) throws AlraNoException
  {
    TaskAPIDelegate delegate = TaskAPIDelegateFactory.getInstance().newInstance();
    // Returned directly, so false is an ordinary answer here and is not turned into an exception.
    return delegate.dueDateOkForTask(taskId, dueDate);
  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public void changeTaskPriority(BigDecimal taskId, ID priorityId) throws AlraNoException
  {
    TaskAPIDelegate delegate = TaskAPIDelegateFactory.getInstance().newInstance();
    // Same false-to-exception rule as the other single-task changes.
    boolean success = delegate.changeTaskPriority(taskId, priorityId, true);
    if (!success)
      throw newYourPermissionsException();

  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public int changeTasksPriority(Collection taskIds, ID priorityId) throws AlraNoException
  {
    TaskAPIDelegate delegate = TaskAPIDelegateFactory.getInstance().newInstance();
    return delegate.changeTasksPriority(taskIds, priorityId);
  }

  /**
   * Declares SUPPORTS, Spring's setting for joining an existing transaction without requiring one,
   * unlike the REQUIRED task operations.
   */
  @TransactionType(propagation = Propagation.SUPPORTS)
  public Collection<Priority> getTaskPriorities()
          throws AlraNoException
  {
    // A new DAO is created per call; nothing is cached between calls.
    PriorityDAO dao = new PriorityDAOImpl();
    try
    {
      // The DAO result is passed through GenericsUtils.toT and cast to Collection<Priority>.
      return (Collection<Priority>) GenericsUtils.toT(dao.findPriorities());
    }
    catch (DAOException ex)
    {
      // DAO failures are rethrown as AlraNoException, so callers only deal with the declared
      // type.
      throw AlraNoException.asAlraNoException(ex);
    }

  }

  @TransactionType(propagation = Propagation.SUPPORTS)
  public com.alvilin.psapi.data.Priority findTaskPriorityById(com.alvilin.client.persistence.common.ID id)
          throws AlraNoException
  {
    PriorityDAO dao = new PriorityDAOImpl();
    try
    {
      // Returned as the DAO gives it; this method adds no not-found handling of its own.
      return dao.findPriorityById(id);
    }
    catch (DAOException ex)
    {
      throw AlraNoException.asAlraNoException(ex);
    }
  }

  @TransactionType(propagation = Propagation.SUPPORTS)
  public Collection<TaskStatus> getTaskStatuses() throws AlraNoException
  {
    // Filled in the order the DAO returns names, one TaskStatus per status name.
    final List<TaskStatus> result = new ArrayList<TaskStatus>();

    try
    {
      // The raw result of findTaskStatus is passed through GenericsUtils.toT and cast to a
      // collection of name strings.
      Collection<String> taskStatusNames = (Collection<String>) GenericsUtils.toT(new TaskStatusDAOImpl().findTaskStatus());
      for (String statusName : taskStatusNames)
      {
        TaskStatus status = new TaskStatus();
        status.setName(statusName);
        // Example: a status named "Closed" is looked up under the key
        // "TaskStatus.DisplayName.Closed"; if the bundle has no such message, the display name
        // stays "Closed".
        status.setHumanName(getHumanStatusName(statusName));
        result.add(status);
      }
      return result;
    }
    catch (DAOException ex)
    {
      // DAO failures are rethrown as AlraNoException like the other lookups, so a partly built
      // result list is never returned.
      throw AlraNoException.asAlraNoException(ex);
    }
  }

  private String getHumanStatusName(String statusName) throws AlraNoException
  {
    // Finds the "ProcessPortal" bundle group with VersioningContext.invalid, then the bundle for
    // the user's locale; the locale is resolved anew on every call, so once per status in
    // getTaskStatuses.
    String humanName = TWResourceBundleGroupFactory.getInstance().findByName(VersioningContext.invalid, "ProcessPortal").findBundleByLocale(getUserLocale()).getMessage("TaskStatus.DisplayName." + statusName);
    // A null message falls back to the raw status name, so the display name is null only when
    // statusName itself is.
    return humanName != null ? humanName : statusName;
  }

  private Locale getUserLocale() throws AlraNoException
  {
    // Resolves the current user's id first, then asks UserCore for that user's locale.
    return UserCore.getUserLocale(getCurrentUserId());
  }

  private BigDecimal getCurrentUserId() throws AlraNoException
  {
    SecurityDelegate delegate = SecurityDelegateFactory.getInstance().newInstance();
    // Passes null to the security delegate's getCurrentUserId and converts the returned ID to the
    // BigDecimal that UserCore.getUserLocale takes.
    return ID.getBigDecimal(delegate.getCurrentUserId(null));
  }
}
