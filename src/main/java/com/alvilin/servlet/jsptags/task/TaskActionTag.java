package com.alvilin.servlet.jsptags.task;

import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This tag can be used to display an icon marking the status of a task.
 */
public class TaskActionTag extends TaskSummaryInfoTag
  {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(TaskActionTag.class.getName());

  public static final String TAG_NAME = "TaskAction";


  protected String getInsertValue(ExtendedTaskSummary taskSummary) throws LswTagException
    {
    String value = null; // Default value

    if (taskSummary != null)
      {
      // The status icon code is inserted as text; no summary inserts null.
      value   = taskSummary.getStatusIconCode().toString();
      }
    
    return value;
    }

  public String getTagName()
    {
    return TAG_NAME;
    }

  }
