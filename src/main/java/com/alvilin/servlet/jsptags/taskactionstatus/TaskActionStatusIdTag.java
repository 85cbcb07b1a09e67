/*
 * Prints the numeric id of the task action status from the enclosing context, as Integer.toString
 * gives it. Finding the context and writing the output are done by TaskActionStatusInfoTag.
 */
package com.alvilin.servlet.jsptags.taskactionstatus;

import com.alvilin.data.TaskActionStatus;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskActionStatusIdTag extends TaskActionStatusInfoTag 
{
  public static final String fileVersion =
    "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(TaskActionStatusIdTag.class.getName());
  public static final String TAG_NAME = "TaskActionStatusId";

  protected String getInsertValue(TaskActionStatus tas) throws LswTagException
  {
    return(Integer.toString(tas.id));
  }

  public String getTagName() { return(TAG_NAME); }
}
