package com.alvilin.servlet.jsptags.task;

import com.alvilin.data.Task;
import com.alvilin.servlet.exceptions.LswTagException;

import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Use this tag when you want to create a new <tt>Task</tt> object
 * and make it available for processing and display.
 */
public class NewTaskTag extends AbstractTaskTag
  {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(NewTaskTag.class.getName());

  public static final String TAG_NAME = "NewTask";

  protected void readTask() throws LswTagException
    {
    // A fresh Task is built on every read; saved form data from the session is then applied to it.
    task = new Task();

    // Restore saved task data if on session.
    Map saved = (Map)pageContext.getSession().getAttribute("Task.New");
    if (saved != null)
      {
      // Since this task has been saved, override the default task status.
      task.setStatus("21");

      this.updateTaskFromMap(task, saved);
      }
    }
    
  public String getTagName()
    {
    return TAG_NAME;
    }
  }
