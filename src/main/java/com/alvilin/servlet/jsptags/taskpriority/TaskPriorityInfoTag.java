/*
 * Base for tags that print one field of the task priority held by the nearest enclosing
 * TaskPriorityContext tag. doStartTag finds the context and reports an error if none exists. It
 * passes the context's priority, which may be null, to the subclass's getInsertValue, and prints
 * the result unless it is null.
 */
package com.alvilin.servlet.jsptags.taskpriority;

import com.alvilin.data.TaskPriority;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.TaskPriorityContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public abstract class TaskPriorityInfoTag extends ContextTagSupport 
{
  public static final String fileVersion =
    "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(TaskPriorityInfoTag.class.getName());

  public int doStartTag() throws JspTagException
  {
    // Ensure we have the enclosing context.
    TaskPriorityContext tpc = (TaskPriorityContext)findEnclosingContext(TaskPriorityContext.class);
    if (tpc == null) throwException(logCat, "servlet.jsptags.taskpriority", "3", new Object[] { this.getTagName() });
    String value = getInsertValue(tpc.getTaskPriority());
    if(value!=null)
    {
        try 
        {
          pageContext.getOut().print(value);
        }
        catch (IOException ioe) 
        {
          throwException(logCat, "servlet.jsptags", "1", new Object[] { ioe.getMessage(), this.getTagName() } );
        }
    }
    // Only the start tag writes output, and any body is skipped.
    return(SKIP_BODY);
  }

  protected abstract String getInsertValue(TaskPriority tp) throws LswTagException;
  
}
