/*
 * Supplies ValidationTag's bean property descriptors by passing the tag class and its
 * ATTRIBUTE_NAMES array to the inherited LswSimpleBeanInfo helper, so the described properties
 * follow exactly the names in that array.
 */
package com.alvilin.servlet.jsptags.util;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ValidationTagBeanInfo
   extends LswSimpleBeanInfo
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(ValidationTagBeanInfo.class.getName());

   public ValidationTagBeanInfo()
   {
   }

   public PropertyDescriptor[] getPropertyDescriptors()
   {
      return super.getPropertyDescriptors(ValidationTag.class, ValidationTag.ATTRIBUTE_NAMES);
   }
}
