/*
 * Supplies PriorityInfoTag with the current priority's default flag as the text "true" or "false",
 * and the base class prints it.
 */
package com.alvilin.servlet.jsptags.priority;

import com.alvilin.client.persistence.Priority;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * PriorityIsDefaultTag prints the isDefault field of the Priority object into the JSP page.
 */
public class PriorityIsDefaultTag extends PriorityInfoTag
{
  static public final String fileVersion = "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(PriorityIsDefaultTag.class.getName() );

  public final static String TAG_NAME = "PriorityIsDefault";

  protected String getInsertValue(Priority priority) throws LswTagException
  {
      // Unlike its sibling info tags this never returns null: a missing priority gives "false", so
      // some text is always printed.
      if (priority != null) {
        if (priority.getIsDefault())
          return "true";
        else
          return "false";
      }
      else
          return "false";
  }

  public String getTagName()
  {
      return TAG_NAME;
  }
}
