/*
 * Outputs the task's attention text shortened to the length in zLength, using TaskInfoTag's
 * getInsertValue hook.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.data.Task;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Display the Task Attention field up to a certain length
 */
public class TaskAttentionTag extends TaskInfoTag
  {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(TaskAttentionTag.class.getName());

  public static final String TAG_NAME = "TaskAttention";

  public static final String ATTR_LENGTH = "zLength";


  public static final String[] ATTRIBUTE_NAMES =
    {
    ATTR_LENGTH
    };

// Ivars
  private String length  = null;

// Methods

// <zLength>
  public void setZLength(String length)
    {
    this.length = length;
    }

  public String getZLength()
    {
    // A value set by the setter wins; otherwise it is looked up on every call rather than cached.
    return (length != null) ? length : getStringValue(ATTR_LENGTH);
    }


  protected String getInsertValue(Task task) throws LswTagException
    {
    String value = null; // Default value

    if (task != null)
      {
      // zLength must parse as an integer: "20" limits the text to 20; with no task, null is
      // returned and no parsing happens.
      int length = Integer.parseInt(this.getZLength());
      value = asLimitedLengthString(task.getAttention(), length);
      }
    return value;
    }

  public String getTagName() 
    {
    return TAG_NAME;
    }
  }
