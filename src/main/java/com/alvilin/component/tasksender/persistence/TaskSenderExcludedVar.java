/*
 * Concrete subclass of TaskSenderExcludedVarAutoGen that adds nothing. Both constructors pass
 * through, and the second hands the owning TaskSender to the base.
 */
package com.alvilin.component.tasksender.persistence;

import com.alvilin.component.tasksender.persistence.autogen.TaskSenderExcludedVarAutoGen;

public class TaskSenderExcludedVar
  extends TaskSenderExcludedVarAutoGen
{

  public TaskSenderExcludedVar()
  {
  }

  public TaskSenderExcludedVar(TaskSender parent)
  {
    super(parent);
  }
}
