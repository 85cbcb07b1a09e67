package com.alvilin.servlet.jsptags.button;

import com.alvilin.data.CoachButton;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.CoachButtonContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Base class for information tags that belong to the coach button context.
 */

public abstract class CoachButtonInfoTag extends ContextTagSupport
{

	public static final String fileVersion = "#%#Id#%#";

  /**
   * The log category.
   */
  private static final Category logCat = Logger.getLogger(CoachButtonInfoTag.class.getName());

  /**
   * Call to write out information about the context.
   */
  public int doStartTag() throws JspTagException
  {
		
    CoachButtonContext cbc = (CoachButtonContext) findEnclosingContext(CoachButtonContext.class);

		// This should have been caught during initialization
    if (cbc == null)
      throwException(logCat, "servlet.jsptags.button", "3", new Object[] { getTagName() });
    // A null value writes nothing but still skips the body.
    String s = getInsertValue(cbc.getCoachButton());
    if (s != null)
      try
      {
				pageContext.getOut().print(s);
      }
      catch (IOException ioe)
      {
        throwException(logCat, "servlet.jsptags", "1", new Object[]{ });
      }
    // Information tags produce output only and never evaluate a body.
    return SKIP_BODY;
  }

  /**
   * Return the string that should be inserted.
   */
  protected abstract String getInsertValue(CoachButton b) throws LswTagException;
}
