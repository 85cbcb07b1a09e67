/*
 * Describes the bean properties of WebServiceOpParamListTag by passing its class and
 * ATTRIBUTE_NAMES, which holds only zState, to the shared LswSimpleBeanInfo helper.
 */
package com.alvilin.servlet.jsptags.webserviceOpParam;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebServiceOpParamListTagBeanInfo extends LswSimpleBeanInfo
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(WebServiceOpParamListTagBeanInfo.class.getName());

   public PropertyDescriptor[] getPropertyDescriptors()
   {
      return super.getPropertyDescriptors( WebServiceOpParamListTag.class, WebServiceOpParamListTag.ATTRIBUTE_NAMES );
   }
}
