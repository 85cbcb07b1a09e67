/*
 * Supplies the subject tag's bean properties by passing TaskSubjectTag and its attribute names,
 * the length and quote-escaping attributes, to the shared descriptor builder.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskSubjectTagBeanInfo extends LswSimpleBeanInfo {

   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat =  Logger.getLogger(TaskSubjectTagBeanInfo.class.getName ());

   public PropertyDescriptor[] getPropertyDescriptors() {
      return super.getPropertyDescriptors(TaskSubjectTag.class,TaskSubjectTag.ATTRIBUTE_NAMES);
   }
}
