/*
 * Supplies bean property descriptors for TextTag. It hands the tag class and its ATTRIBUTE_NAMES
 * list, which holds only zLength, to the shared LswSimpleBeanInfo helper.
 */
package com.alvilin.servlet.jsptags.text;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TextTagBeanInfo extends LswSimpleBeanInfo {

   public static final String fileVersion
           = "#%#Id#%#";

      private static final Category logCat = Logger.getLogger( TextTagBeanInfo.class.getName() );

      public PropertyDescriptor[] getPropertyDescriptors() {
	    return super.getPropertyDescriptors( TextTag.class, TextTag.ATTRIBUTE_NAMES );
      }
}
