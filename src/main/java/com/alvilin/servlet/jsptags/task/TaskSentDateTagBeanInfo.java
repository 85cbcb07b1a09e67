/*
 * Supplies the sent-date tag's bean properties by passing TaskSentDateTag and its attribute name
 * list, which holds only the date format attribute, to the shared descriptor builder.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskSentDateTagBeanInfo extends LswSimpleBeanInfo {

   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat =  Logger.getLogger(TaskSentDateTagBeanInfo.class.getName ());

   public PropertyDescriptor[] getPropertyDescriptors() {
      return super.getPropertyDescriptors(TaskSentDateTag.class, TaskSentDateTag.ATTRIBUTE_NAMES);
   }
}
