/*
 * Describes TaskAttentionTag's properties for JSP tooling by passing that class and its attribute
 * name list, which holds zLength, to the shared LswSimpleBeanInfo helper.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskAttentionTagBeanInfo extends LswSimpleBeanInfo
  {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(TaskAttentionTagBeanInfo.class.getName());

  public PropertyDescriptor[] getPropertyDescriptors()
    {
    return super.getPropertyDescriptors(TaskAttentionTag.class, TaskAttentionTag.ATTRIBUTE_NAMES);
    }

  }
