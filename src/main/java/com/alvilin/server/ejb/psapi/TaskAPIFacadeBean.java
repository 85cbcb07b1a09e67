/*
 * Exposes the task operations as an EJB session bean that forwards every business call to a
 * TaskAPIFacadeCore obtained from Registry. Each public operation opens an instrumentation period
 * named after the matching core method. It then runs the core call inside an anonymous
 * EjbCallExecutor passed to handleEjbCall, and closes the period in a finally block. The only
 * instance field is the SessionContext the container injects, which handleEjbCall passes on
 * together with the shared static logger. Single-task operations return nothing, batch operations
 * return the core's int, and lookups return the core's Priority or TaskStatus values.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.TaskAPIFacadeDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.psapi.data.Priority;
import com.alvilin.psapi.data.TaskStatus;
import com.alvilin.server.ejb.EjbServerUtils;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * Holds no business logic; each method is a thin wrapper whose behaviour is set by the same-named
 * method of TaskAPIFacadeCore.
 */
public class TaskAPIFacadeBean implements SessionBean
{
  /**
   * Static, so every bean instance logs under one category named after this class; it is handed to
   * EjbServerUtils on every call.
   */
  protected static final Category logger = Category.getInstance(TaskAPIFacadeBean.class.getName());

  /**
   * Null until the container calls setSessionContext; handleEjbCall reads it, so business methods
   * rely on the container having set it first.
   */
  protected SessionContext sessionContext = null;

  /**
   * Only stores the context for later use by handleEjbCall.
   */
  public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException
  {
    this.sessionContext = sessionContext;
  }

  /**
   * Nothing to set up, because the core is looked up from Registry on each call rather than kept
   * in a field.
   */
  public void ejbCreate() throws CreateException
  {
  }

  /**
   * No resources are held between calls, so there is nothing to release here.
   */
  public void ejbRemove() throws EJBException
  {

  }

  public void ejbActivate() throws EJBException, RemoteException
  {

  }

  /**
   * Passivation needs no work, since the only instance field is the container-managed context.
   */
  public void ejbPassivate() throws EJBException, RemoteException
  {

  }

  /**
   * Every call goes through this method so that EjbServerUtils sees the same logger and session
   * context each time. Exceptions from the executor come back out as AlraNoException.
   */
  protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException
  {
    return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
  }

  /**
   * Parameters are final because the anonymous executor below reads them. The int handle from
   * begin reaches end in the finally block, so the timing period closes even when the core call
   * throws.
   */
  public void assignTask(final
  BigDecimal taskId
  ) throws java.rmi.RemoteException, AlraNoException, com.alvilin.core.AlraNoException
  {int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPIFacadeCore.assignTask");
    // The Void result is discarded; a refused assignment reaches the caller as an exception thrown
    // by the core, not as a return value.
    try {handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
  {
    public Void execute() throws Exception
    {
      // The core is fetched from Registry on every invocation, keyed by the core class and the
      // TaskAPIFacadeDelegate interface it implements.
      Registry.getInstance().getEjbCore(TaskAPIFacadeCore.class, TaskAPIFacadeDelegate.class).assignTask(taskId);
      // A Void executor still has to return something, and null is the only Void value.
      return null;
    }
  });
    }
    finally {CommonServerInstrumentations.ejbCall.end(_period);}
  }
  /**
   * Batch form of assignTask; the Integer produced by the executor is returned as this method's
   * int.
   */
  public int assignTasks(final
  Collection taskIds
  ) throws java.rmi.RemoteException, AlraNoException, com.alvilin.core.AlraNoException
  {int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPIFacadeCore.assignTasks");
    try {return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>()
  {
    public Integer execute() throws Exception
    {
      return Registry.getInstance().getEjbCore(TaskAPIFacadeCore.class, TaskAPIFacadeDelegate.class).assignTasks(taskIds);
    }
  });
    }
    finally {CommonServerInstrumentations.ejbCall.end(_period);}
  }
  /**
   * Same wrapper shape as assignTask; the instrumentation name is the core class plus method name,
   * here TaskAPIFacadeCore.reassignTask.
   */
  public void reassignTask(final
  BigDecimal taskId
  ) throws java.rmi.RemoteException, AlraNoException, com.alvilin.core.AlraNoException
  {int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPIFacadeCore.reassignTask");
    try {handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
  {
    public Void execute() throws Exception
    {
      Registry.getInstance().getEjbCore(TaskAPIFacadeCore.class, TaskAPIFacadeDelegate.class).reassignTask(taskId);
      return null;
    }
  });
    }
    finally {CommonServerInstrumentations.ejbCall.end(_period);}
  }
  /**
   * Returns whatever count the core's reassignTasks yields, without checking it.
   */
  public int reassignTasks(final
  Collection taskIds
  ) throws java.rmi.RemoteException, AlraNoException, com.alvilin.core.AlraNoException
  {int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPIFacadeCore.reassignTasks");
    try {return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>()
  {
    public Integer execute() throws Exception
    {
      return Registry.getInstance().getEjbCore(TaskAPIFacadeCore.class, TaskAPIFacadeDelegate.class).reassignTasks(taskIds);
    }
  });
    }
    finally {CommonServerInstrumentations.ejbCall.end(_period);}
  }
  /**
   * Both ids are captured by the executor and passed to the core in the same order, task first,
   * then user.
   */
  public void reassignTaskToUser(final
  BigDecimal taskId, final
  BigDecimal userId
  ) throws java.rmi.RemoteException, AlraNoException, com.alvilin.core.AlraNoException
  {int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPIFacadeCore.reassignTaskToUser");
    try {handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
  {
    public Void execute() throws Exception
    {
      Registry.getInstance().getEjbCore(TaskAPIFacadeCore.class, TaskAPIFacadeDelegate.class).reassignTaskToUser(taskId, userId);
      return null;
    }
  });
    }
    finally {CommonServerInstrumentations.ejbCall.end(_period);}
  }
  /**
   * Batch form of reassignTaskToUser; one userId applies to every id in taskIds.
   */
  public int reassignTasksToUser(final
  Collection taskIds, final
  BigDecimal userId
  ) throws java.rmi.RemoteException, AlraNoException, com.alvilin.core.AlraNoException
  {int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPIFacadeCore.reassignTasksToUser");
    try {return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>()
  {
    public Integer execute() throws Exception
    {
      return Registry.getInstance().getEjbCore(TaskAPIFacadeCore.class, TaskAPIFacadeDelegate.class).reassignTasksToUser(taskIds, userId);
    }
  });
    }
    finally {CommonServerInstrumentations.ejbCall.end(_period);}
  }
  /**
   * Same as reassignTaskToUser but targets a role id; a refusal again arrives as an exception from
   * the core.
   */
  public void reassignTaskToRole(final
  BigDecimal taskId, final
  BigDecimal roleId
  ) throws java.rmi.RemoteException, AlraNoException, com.alvilin.core.AlraNoException
  {int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPIFacadeCore.reassignTaskToRole");
    try {handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
  {
    public Void execute() throws Exception
    {
      Registry.getInstance().getEjbCore(TaskAPIFacadeCore.class, TaskAPIFacadeDelegate.class).reassignTaskToRole(taskId, roleId);
      return null;
    }
  });
    }
    finally {CommonServerInstrumentations.ejbCall.end(_period);}
  }
  /**
   * Batch form of reassignTaskToRole; the core's count is returned unchanged.
   */
  public int reassignTasksToRole(final
  Collection taskIds, final
  BigDecimal roleId
  ) throws java.rmi.RemoteException, AlraNoException, com.alvilin.core.AlraNoException
  {int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPIFacadeCore.reassignTasksToRole");
    try {return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>()
  {
    public Integer execute() throws Exception
    {
      return Registry.getInstance().getEjbCore(TaskAPIFacadeCore.class, TaskAPIFacadeDelegate.class).reassignTasksToRole(taskIds, roleId);
    }
  });
    }
    finally {CommonServerInstrumentations.ejbCall.end(_period);}
  }
  /**
   * force is passed straight through to the core; this wrapper does not inspect it.
   */
  public void changeTaskDueDate(final
  BigDecimal taskId, final
  Date dueDate, final
  boolean force
  ) throws java.rmi.RemoteException, AlraNoException, com.alvilin.core.AlraNoException
  {int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPIFacadeCore.changeTaskDueDate");
    try {handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
  {
    public Void execute() throws Exception
    {
      Registry.getInstance().getEjbCore(TaskAPIFacadeCore.class, TaskAPIFacadeDelegate.class).changeTaskDueDate(taskId, dueDate, force);
      return null;
    }
  });
    }
    finally {CommonServerInstrumentations.ejbCall.end(_period);}
  }
  /**
   * Batch due-date change; the same dueDate and force apply to every task id.
   */
  public int changeTasksDueDate(final
  Collection taskIds, final
  Date dueDate, final
  boolean force
  ) throws java.rmi.RemoteException, AlraNoException, com.alvilin.core.AlraNoException
  {int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPIFacadeCore.changeTasksDueDate");
    try {return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>()
  {
    public Integer execute() throws Exception
    {
      return Registry.getInstance().getEjbCore(TaskAPIFacadeCore.class, TaskAPIFacadeDelegate.class).changeTasksDueDate(taskIds, dueDate, force);
    }
  });
    }
    finally {CommonServerInstrumentations.ejbCall.end(_period);}
  }
  /**
   * Check forwarded to the core; the Boolean from the executor becomes this method's boolean
   * result.
   */
  public boolean dueDateOkForTask(final
  BigDecimal taskId, final
  Date dueDate
  ) throws java.rmi.RemoteException, AlraNoException, com.alvilin.core.AlraNoException
  {int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPIFacadeCore.dueDateOkForTask");
    try {return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
  {
    public Boolean execute() throws Exception
    {
      return Registry.getInstance().getEjbCore(TaskAPIFacadeCore.class, TaskAPIFacadeDelegate.class).dueDateOkForTask(taskId, dueDate);
    }
  });
    }
    finally {CommonServerInstrumentations.ejbCall.end(_period);}
  }
  /**
   * priorityId is an ID rather than a BigDecimal like the task id, and is passed through as given.
   */
  public void changeTaskPriority(final
  BigDecimal taskId, final
  ID priorityId
  ) throws java.rmi.RemoteException, AlraNoException, com.alvilin.core.AlraNoException
  {int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPIFacadeCore.changeTaskPriority");
    try {handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
  {
    public Void execute() throws Exception
    {
      Registry.getInstance().getEjbCore(TaskAPIFacadeCore.class, TaskAPIFacadeDelegate.class).changeTaskPriority(taskId, priorityId);
      return null;
    }
  });
    }
    finally {CommonServerInstrumentations.ejbCall.end(_period);}
  }
  /**
   * Batch form of changeTaskPriority; returns the core's count.
   */
  public int changeTasksPriority(final
  Collection taskIds, final
  ID priorityId
  ) throws java.rmi.RemoteException, AlraNoException, com.alvilin.core.AlraNoException
  {int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPIFacadeCore.changeTasksPriority");
    try {return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>()
  {
    public Integer execute() throws Exception
    {
      return Registry.getInstance().getEjbCore(TaskAPIFacadeCore.class, TaskAPIFacadeDelegate.class).changeTasksPriority(taskIds, priorityId);
    }
  });
    }
    finally {CommonServerInstrumentations.ejbCall.end(_period);}
  }
  /**
   * Takes no arguments, so the executor captures nothing; the element type is carried through the
   * executor's type parameter.
   */
  public Collection<Priority> getTaskPriorities() throws java.rmi.RemoteException, AlraNoException, com.alvilin.core.AlraNoException
  {int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPIFacadeCore.getTaskPriorities");
    try {return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<Priority>>()
  {
    public Collection<Priority> execute() throws Exception
    {
      return Registry.getInstance().getEjbCore(TaskAPIFacadeCore.class, TaskAPIFacadeDelegate.class).getTaskPriorities();
    }
  });
    }
    finally {CommonServerInstrumentations.ejbCall.end(_period);}
  }
  /**
   * Returns the Priority the core finds for the given ID.
   */
  public Priority findTaskPriorityById(final
  ID id
  ) throws java.rmi.RemoteException, AlraNoException, com.alvilin.core.AlraNoException
  {int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPIFacadeCore.findTaskPriorityById");
    try {return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Priority>()
  {
    public Priority execute() throws Exception
    {
      return Registry.getInstance().getEjbCore(TaskAPIFacadeCore.class, TaskAPIFacadeDelegate.class).findTaskPriorityById(id);
    }
  });
    }
    finally {CommonServerInstrumentations.ejbCall.end(_period);}
  }
  /**
   * Returns the statuses as the core builds them, each already carrying its display name.
   */
  public Collection<TaskStatus> getTaskStatuses() throws java.rmi.RemoteException, AlraNoException, com.alvilin.core.AlraNoException
  {int _period = CommonServerInstrumentations.ejbCall.begin("TaskAPIFacadeCore.getTaskStatuses");
    try {return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<TaskStatus>>()
  {
    public Collection<TaskStatus> execute() throws Exception
    {
      return Registry.getInstance().getEjbCore(TaskAPIFacadeCore.class, TaskAPIFacadeDelegate.class).getTaskStatuses();
    }
  });
    }
    finally {CommonServerInstrumentations.ejbCall.end(_period);}
  }
}
