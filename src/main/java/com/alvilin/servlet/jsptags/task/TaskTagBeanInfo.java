/*
 * Supplies the task tag's bean properties by passing TaskTag and the attribute names it exposes to
 * the shared descriptor builder.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskTagBeanInfo extends LswSimpleBeanInfo {

   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat =  Logger.getLogger(TaskTagBeanInfo.class.getName ());

   public PropertyDescriptor[] getPropertyDescriptors() {
      return super.getPropertyDescriptors(TaskTag.class,TaskTag.ATTRIBUTE_NAMES);
   }
}
