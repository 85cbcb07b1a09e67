/*
 * Describes FwdTaskTag's properties for JSP tooling by passing that class and TaskTag's attribute
 * name list to the shared LswSimpleBeanInfo helper.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class FwdTaskTagBeanInfo extends LswSimpleBeanInfo
  {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(FwdTaskTagBeanInfo.class.getName());

  public PropertyDescriptor[] getPropertyDescriptors()
    {
    return super.getPropertyDescriptors(FwdTaskTag.class,TaskTag.ATTRIBUTE_NAMES);
    }

  }
