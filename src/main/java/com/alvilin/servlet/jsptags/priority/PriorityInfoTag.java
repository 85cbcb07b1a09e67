package com.alvilin.servlet.jsptags.priority;

import com.alvilin.client.persistence.Priority;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.PriorityContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * PriorityInfoTag is an abstract base class to the priority Info tags.
 * This class contains the common functionality desired out of the
 * concrete Info tags.
 */
public abstract class PriorityInfoTag extends ContextTagSupport
{
  static public final String fileVersion = "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(PriorityInfoTag.class.getName() );

  /**
   * Return doStartTag which optionally prints the insert value (raw string) to the JSP page.
   *
   * @return SKIP_BODY
   */
  public int doStartTag() throws JspTagException
  {
      PriorityContext fc  = (PriorityContext)findEnclosingContext(PriorityContext.class);
      if (fc == null) {
          throwException(logCat, "servlet.jsptags.priority", "1", new Object[]{getTagName()});
      }
      // The priority may be null here, so each getInsertValue implementation must handle a null
      // argument.
      String value = getInsertValue(fc.getPriority());
      if (value != null) {
          try {
              pageContext.getOut().print(value);
          }
          catch(IOException ioe) {
              throwException(logCat, "servlet.jsptags", "1", new Object[]{getTagName()});
          }
      }
      return SKIP_BODY;
  }

  /**
   * Returns the text to print for the given priority, which may be null, or null to print nothing.
   */
  protected abstract String getInsertValue(Priority priority) throws LswTagException;

}
