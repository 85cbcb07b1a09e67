package com.alvilin.servlet.jsptags.group;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.GroupContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Abstract class for all group info tags.
 *
 */
public abstract class GroupInfoTag extends ContextTagSupport {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(GroupInfoTag.class.getName());

  /**
   * Method doStartTag
   *
   * @return int
   *
   * @throws JspTagException
   */
  public int doStartTag() throws JspTagException {
    // Get a GroupContext.  Throw an exception if we can't find one.
    GroupContext gc = (GroupContext)findEnclosingContext(GroupContext.class);
    // If throwException returns normally, gc stays null and the next line fails.
    if (gc == null)
      throwException(logCat, "servlet.jsptags.group", "5", new Object[] { getTagName() });

    // A null value prints nothing, so a subclass can suppress output for a group.
    String value = getInsertValue(gc.getGroup());
    if (value != null) {
      try {
        pageContext.getOut().print(value);
      }
      catch (IOException ioe) {
        throwException(logCat, "servlet.jsptags", "1", new Object[] { ioe.getMessage(), getTagName() });
      }
    }
    
    // Info tags only print a value; any body they have is skipped.
    return SKIP_BODY;
  }

  /**
   * Method getInsertValue
   *
   * @param group
   *
   * @return string
   *
   * @throws LswTagException
   */
  protected abstract String getInsertValue(UserGroup group) throws LswTagException;
}
