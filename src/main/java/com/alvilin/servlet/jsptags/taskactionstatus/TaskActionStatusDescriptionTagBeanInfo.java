/*
 * Returns the property descriptors that the inherited two-argument helper yields for the task
 * action status description tag and its ATTRIBUTE_NAMES, so the listed properties follow that
 * array.
 */
package com.alvilin.servlet.jsptags.taskactionstatus;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskActionStatusDescriptionTagBeanInfo extends LswSimpleBeanInfo
{
  public static final String fileVersion =
    "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(TaskActionStatusDescriptionTagBeanInfo.class.getName());

  public PropertyDescriptor[] getPropertyDescriptors()
  {
    return(super.getPropertyDescriptors(TaskActionStatusDescriptionTag.class,TaskActionStatusDescriptionTag.ATTRIBUTE_NAMES));
  }
}
