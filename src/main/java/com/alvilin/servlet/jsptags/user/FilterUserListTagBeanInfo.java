package com.alvilin.servlet.jsptags.user;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Exposes the filter attribute of FilterUserListTag as a bean property.
 */
public class FilterUserListTagBeanInfo extends LswSimpleBeanInfo {

   public static final String fileVersion
           = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger( FilterUserListTagBeanInfo.class.getName() );

   public PropertyDescriptor[] getPropertyDescriptors() {
      return super.getPropertyDescriptors( FilterUserListTag.class, FilterUserListTag.ATTRIBUTE_NAMES );
   }
}
