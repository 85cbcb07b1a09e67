/*
 * Repeats its body once for each task priority from TaskPriorityCache, acting as the
 * TaskPriorityContext for nested tags that read the current entry. doStartTag loads the array and
 * moves to the first entry. After each pass, doAfterBody writes the body content and moves on
 * until the array runs out.
 */
package com.alvilin.servlet.jsptags.taskpriority;

import com.alvilin.data.TaskPriority;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.TaskPriorityContext;
import com.alvilin.servlet.util.TaskPriorityCache;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskPriorityListTag extends ContextBodyTagSupport implements TaskPriorityContext
{
  public static final String fileVersion =
    "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(TaskPriorityListTag.class.getName());
  public static final String TAG_NAME = "TaskPriorityList";

  private int index = -1;
  private TaskPriority[] priorities = null;
  private TaskPriority priority = null;

  public int doStartTag() throws JspException
  {
    // Get all the priorities.
    priorities = TaskPriorityCache.getTaskPriorities();
    // Starting at -1 makes the first advance land on index 0.
    index = -1;
    return(this.locateNextPriority());
  }

  public int doEndTag() throws JspException
  {
    return(EVAL_PAGE);
  }

  public void release()
  {
    priorities = null;
    priority = null;
  }
  
  public int doAfterBody() throws JspException
  {
    writeLastBodyContent(logCat);
    return(this.locateNextPriority());
  }

  private int locateNextPriority() throws LswTagException
  {
    index++;
    if (priorities == null) throwException(logCat, "servlet.jsptags.taskpriority", "2");
    // An empty array gives SKIP_BODY at once. With three entries the body runs for indexes 0, 1
    // and 2, and the fourth call ends the loop.
    if (index < priorities.length) 
    {
      priority = priorities[index];
      return(EVAL_BODY_AGAIN);
    } else 
    {
      return(SKIP_BODY);
    }
  }

  public TaskPriority getTaskPriority() throws LswTagException
  {
    return(priority);
  }

  public String getTagName() { return(TAG_NAME); }
  
}
