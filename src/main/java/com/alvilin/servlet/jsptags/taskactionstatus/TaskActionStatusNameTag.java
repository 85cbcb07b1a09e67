/*
 * Prints the name of the task action status from the enclosing context. A null name writes
 * nothing, because the base class prints only non-null values.
 */
package com.alvilin.servlet.jsptags.taskactionstatus;

import com.alvilin.data.TaskActionStatus;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskActionStatusNameTag extends TaskActionStatusInfoTag 
{
  public static final String fileVersion =
    "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(TaskActionStatusNameTag.class.getName());
  public static final String TAG_NAME = "TaskActionStatusName";

  protected String getInsertValue(TaskActionStatus tas) throws LswTagException
  {
    return(tas.name);
  }

  public String getTagName() { return(TAG_NAME); }
}
