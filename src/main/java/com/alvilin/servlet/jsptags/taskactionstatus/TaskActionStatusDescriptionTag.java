/*
 * Prints the description of the task action status from the enclosing context, limited to the
 * length in the zLength attribute. The length is read once, cached until release, and parsed as an
 * int each time the value is built.
 */
package com.alvilin.servlet.jsptags.taskactionstatus;

import com.alvilin.data.TaskActionStatus;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskActionStatusDescriptionTag extends TaskActionStatusInfoTag 
{
  public static final String fileVersion =
    "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(TaskActionStatusDescriptionTag.class.getName());
  public static final String TAG_NAME = "TaskActionStatusDescription";
  public static final String ATTR_LENGTH = "zLength";
  public static final String[] ATTRIBUTE_NAMES = { ATTR_LENGTH };
  
  private String length = null;
  
  public void setZLength(String length)
  {
    this.length = length;
  }
  public String getZLength()
  {
    // If the setter was never called, the attribute value is fetched and cached, so later calls
    // return the same string.
    if (length == null) length = this.getStringValue(ATTR_LENGTH);
    return(length);
  }

  protected String getInsertValue(TaskActionStatus tas) throws LswTagException
  {
    // Integer.parseInt throws NumberFormatException when the length is null or not a decimal
    // integer, such as "ten".
    return(asLimitedLengthString(tas.description, Integer.parseInt(getZLength())));
  }

  public void release()
  {
    length = null;
    super.release();
  }
  
  public String getTagName() { return(TAG_NAME); }
}
