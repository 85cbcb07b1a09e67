/*
 * Returns the property descriptors that the inherited helper yields for TaskPriorityTag and its
 * ATTRIBUTE_NAMES, so zPriorityId is the listed property.
 */
package com.alvilin.servlet.jsptags.taskpriority;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskPriorityTagBeanInfo extends LswSimpleBeanInfo
{
  public static final String fileVersion =
    "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(TaskPriorityTagBeanInfo.class.getName());

  public PropertyDescriptor[] getPropertyDescriptors()
  {
    return(super.getPropertyDescriptors(TaskPriorityTag.class, TaskPriorityTag.ATTRIBUTE_NAMES));
  }
}
