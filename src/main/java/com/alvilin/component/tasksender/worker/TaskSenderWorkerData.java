/*
 * Worker data that holds one button string, set in the constructor and returned by the getter.
 */
package com.alvilin.component.tasksender.worker;

import com.alvilin.component.common.worker.WorkerData;

public class TaskSenderWorkerData extends WorkerData
{

  String button = null;
  
  public TaskSenderWorkerData(String button)
  {
    super();
    this.button = button;
      
  }
  
  public String getButton()
  {
    return this.button;
  }
}
