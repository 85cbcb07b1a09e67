/*
 * Supplies PriorityInfoTag with the name of the enclosing context's current priority, passed
 * through replaceQuotes, and the base class prints it into the page.
 */
package com.alvilin.servlet.jsptags.priority;

import com.alvilin.client.persistence.Priority;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * PriorityDescription prints the name of the Priority object into the JSP page.
 */
public class PriorityDescriptionTag extends PriorityInfoTag
{
  static public final String fileVersion = "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(PriorityDescriptionTag.class.getName() );

  public final static String TAG_NAME = "PriorityDescription";

  protected String getInsertValue(Priority priority) throws LswTagException
  {
      // With no priority the result is null, and PriorityInfoTag then prints nothing.
      if (priority != null)
          return replaceQuotes(priority.getName());
      else
          return null;
  }

  public String getTagName()
  {
      return TAG_NAME;
  }
}
