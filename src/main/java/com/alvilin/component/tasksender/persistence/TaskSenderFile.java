/*
 * Concrete subclass of TaskSenderFileAutoGen that also declares Sequence. Its constructors only
 * pass through, and the second hands the owning TaskSender to the base.
 */
package com.alvilin.component.tasksender.persistence;

import com.alvilin.client.delegate.common.Sequence;
import com.alvilin.component.tasksender.persistence.autogen.TaskSenderFileAutoGen;

public class TaskSenderFile
  extends TaskSenderFileAutoGen
  implements Sequence
{
  public TaskSenderFile ()
  {
  }
    
  public TaskSenderFile (TaskSender parent)
  {
    super(parent);
  }
}
