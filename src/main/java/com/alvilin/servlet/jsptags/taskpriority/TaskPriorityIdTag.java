/*
 * Prints the id of the enclosing task priority in its toString form. With no priority it returns
 * null, and the base tag then prints nothing. Lookup and output are done in TaskPriorityInfoTag.
 */
package com.alvilin.servlet.jsptags.taskpriority;

import com.alvilin.data.TaskPriority;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskPriorityIdTag extends TaskPriorityInfoTag 
{
  public static final String fileVersion =
    "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(TaskPriorityIdTag.class.getName());
  public static final String TAG_NAME = "TaskPriorityId";

  protected String getInsertValue(TaskPriority tp) throws LswTagException
  {
    if (tp != null)
      return tp.getId().toString();
    else
      return null;  
  }

  public String getTagName() { return(TAG_NAME); }
}
