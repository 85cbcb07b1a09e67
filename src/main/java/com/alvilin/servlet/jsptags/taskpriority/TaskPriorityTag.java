/*
 * Picks one task priority from TaskPriorityCache by the id in zPriorityId and offers it to nested
 * tags as their TaskPriorityContext. doStartTag clears the previous choice, scans the cached
 * array, and keeps the first id equal to the parsed number. The body is included either way, and
 * the priority stays null when no id is given or none matches.
 */
package com.alvilin.servlet.jsptags.taskpriority;

import com.alvilin.data.TaskPriority;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.TaskPriorityContext;
import com.alvilin.servlet.util.TaskPriorityCache;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskPriorityTag extends ContextTagSupport implements TaskPriorityContext
{
  public static final String fileVersion =
    "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(TaskPriorityTag.class.getName());
  public static final String TAG_NAME = "TaskPriority";
  public static final String ATTR_PRIORITY_ID = "zPriorityId";
  public static final String[] ATTRIBUTE_NAMES = { ATTR_PRIORITY_ID };

  private String priorityId = null;

  public void setZPriorityId(String id)
  {
    priorityId = id;
  }

  public String getZPriorityId()
  {
    // Unlike the other attribute getters, this fallback is not cached, so each call reads the
    // attribute again.
    if (priorityId == null) return(this.getStringValue(ATTR_PRIORITY_ID));
    return(priorityId);
  }

  private TaskPriority priority = null;

  public int doStartTag() throws JspException
  {
    priority = null;
    TaskPriority[] priorities = TaskPriorityCache.getTaskPriorities();
    if (priorities == null) throwException(logCat, "servlet.jsptags.taskpriority", "2");
    String id = getZPriorityId();
    if (id != null) {
      // new Integer throws NumberFormatException for an id such as "abc". An id of "7" selects the
      // priority whose id equals 7.
      Integer pid = new Integer(id);
      for (int i = 0; i < priorities.length; i++) 
      {
        TaskPriority tp = priorities[i];
        if (tp.getId().equals(pid)) 
        {
          priority = tp;
          return(EVAL_BODY_INCLUDE);
        }
      }
      // Didn't find it, let the tag remain uninitialized.
      return(EVAL_BODY_INCLUDE);
    } else {
      return(EVAL_BODY_INCLUDE);
    }
  }

  public void release()
  {
    priority = null;
  }

  public TaskPriority getTaskPriority() throws LswTagException
  {
    return(priority);
  }

  public String getTagName() { return(TAG_NAME); }
  
}
