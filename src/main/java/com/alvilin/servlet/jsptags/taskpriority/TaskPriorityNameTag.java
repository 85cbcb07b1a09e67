/*
 * Prints the name of the enclosing task priority. With no priority it returns null, and the base
 * tag then prints nothing. Context lookup and output are done by TaskPriorityInfoTag.
 */
package com.alvilin.servlet.jsptags.taskpriority;

import com.alvilin.data.TaskPriority;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskPriorityNameTag extends TaskPriorityInfoTag 
{
  public static final String fileVersion =
    "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(TaskPriorityNameTag.class.getName());
  public static final String TAG_NAME = "TaskPriorityName";

  protected String getInsertValue(TaskPriority tp) throws LswTagException
  {
      if(tp!=null)
        return  tp.getName();
      else 
          return null;
  }

  public String getTagName() { return(TAG_NAME); }
}
