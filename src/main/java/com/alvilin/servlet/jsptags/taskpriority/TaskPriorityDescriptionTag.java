/*
 * Prints the enclosing task priority's name on one line: line feeds become a backslash followed by
 * n, and carriage returns are dropped. The zLength attribute is cached and cleared on release,
 * like the other length tags.
 */
package com.alvilin.servlet.jsptags.taskpriority;

import com.alvilin.data.TaskPriority;
import com.alvilin.servlet.exceptions.LswTagException;

import java.util.StringTokenizer;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskPriorityDescriptionTag extends TaskPriorityInfoTag 
{
  public static final String fileVersion =
    "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(TaskPriorityDescriptionTag.class.getName());
  public static final String TAG_NAME = "TaskPriorityDescription";
  public static final String ATTR_LENGTH = "zLength";
  public static final String[] ATTRIBUTE_NAMES = { ATTR_LENGTH };
  
  private String length = null;
  
  public void setZLength(String length)
  {
    this.length = length;
  }
  public String getZLength()
  {
    if (length == null) length = this.getStringValue(ATTR_LENGTH);
    return(length);
  }

  protected String getInsertValue(TaskPriority tp) throws LswTagException
  {
      // A null priority or a null name both yield an empty string rather than null.
      String name = tp == null ? null : tp.getName();
      if(name==null)
          return "";
      
      //replace newline characters with a literal "\n" and drop CR characters
      StringTokenizer st = new StringTokenizer(name, "\n");
      String result = st.hasMoreElements() ? (String) st.nextElement() : "";
      while(st.hasMoreElements())
      {
          result += ("\\n"+st.nextElement());
      }
      name = result;
      // Example: "a\r\nb" becomes "a\r\\nb" after the first pass and "a\\nb" after this one.
      st = new StringTokenizer(name, "\r");
      result = st.hasMoreElements() ? (String) st.nextElement() : "";
      while(st.hasMoreElements())
      {
          result += st.nextElement();
      }
      
      return result;
  }
  
  public void release()
  {
    length = null;
    super.release();
  }

  public String getTagName() { return(TAG_NAME); }
}
