/*
 * Supplies IncludeFileTag's bean property descriptors by passing the tag class and its
 * ATTRIBUTE_NAMES array to the inherited LswSimpleBeanInfo helper, so the described properties
 * follow exactly the names in that array.
 */
package com.alvilin.servlet.jsptags.util;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class IncludeFileTagBeanInfo
extends LswSimpleBeanInfo
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(IncludeFileTagBeanInfo.class.getName());

   public IncludeFileTagBeanInfo()
   {
   }

   public PropertyDescriptor[] getPropertyDescriptors()
   {
      return super.getPropertyDescriptors(IncludeFileTag.class, IncludeFileTag.ATTRIBUTE_NAMES);
   }
}
