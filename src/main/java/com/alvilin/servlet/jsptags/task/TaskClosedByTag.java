/*
 * Outputs the name of the user who closed the task through TaskInfoTag's getInsertValue hook,
 * giving null when there is no task.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.data.Task;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Display the name of the user who closed the task.
 */
public class TaskClosedByTag extends TaskInfoTag
  {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(TaskClosedByTag.class.getName());

  public static final String TAG_NAME = "TaskClosedBy";


  protected String getInsertValue(Task task) throws LswTagException
    {
    String value = null; // Default value
    if (task != null)
      value = task.getClosedUser();
    return value;
    }

  public String getTagName() 
    {
    return TAG_NAME;
    }

  }
