/*
 * Base for tags that print one field of the task action status held by the nearest enclosing
 * TaskActionStatusContext tag. doStartTag finds that context, asks the subclass's getInsertValue
 * for the text, and writes it to the page.
 */
package com.alvilin.servlet.jsptags.taskactionstatus;

import com.alvilin.data.TaskActionStatus;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.TaskActionStatusContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public abstract class TaskActionStatusInfoTag extends ContextTagSupport 
{
  public static final String fileVersion =
    "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(TaskActionStatusInfoTag.class.getName());

  public int doStartTag() throws JspTagException
  {
    TaskActionStatusContext tasc = null;
    try { tasc = (TaskActionStatusContext)findEnclosingContext(TaskActionStatusContext.class); }
    catch (NullPointerException npe)
    {
      // The missing-context error is raised only when the lookup throws NullPointerException.
      throwException(logCat, "servlet.jsptags.taskactionstatus", "1", new Object[] { this.getTagName() } );
    }
    
    try 
    {
      String s = getInsertValue(tasc.getTaskActionStatus());
      // A null value prints nothing, so a subclass can return null to leave the output empty.
      if (s != null) pageContext.getOut().print(s);
    }
    catch (IOException ioe) 
    {
      throwException(logCat, "servlet.jsptags", "1", new Object[] { ioe.getMessage(), this.getTagName() } );
    }
    // Output comes only from the start tag, and any body is skipped.
    return(SKIP_BODY);
  }

  protected abstract String getInsertValue(TaskActionStatus tas) throws LswTagException;
}
