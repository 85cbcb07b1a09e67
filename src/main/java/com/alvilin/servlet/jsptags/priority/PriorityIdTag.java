/*
 * Supplies PriorityInfoTag with the current priority's ID, converted by ID.toExternalString, and
 * the base class prints it into the page.
 */
package com.alvilin.servlet.jsptags.priority;

import com.alvilin.client.persistence.Priority;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * PriorityIdTag prints the priority ID into the JSP page.
 */
public class PriorityIdTag extends PriorityInfoTag
{
  static public final String fileVersion = "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(PriorityIdTag.class.getName() );

  public final static String TAG_NAME = "PriorityId";

  protected String getInsertValue(Priority priority) throws LswTagException
  {
      // A missing priority yields null, so the base class prints nothing instead of the ID lookup
      // running on null.
      if (priority != null)
          return ID.toExternalString(priority.getPriorityId());
      else
          return null;
  }

  public String getTagName()
  {
      return TAG_NAME;
  }
}
