/*
 * Describes the bean properties of WebServiceOpTag by passing its class and ATTRIBUTE_NAMES,
 * zServiceOpId and zServiceName, to the shared LswSimpleBeanInfo helper.
 */
package com.alvilin.servlet.jsptags.webserviceoperation;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebServiceOpTagBeanInfo extends LswSimpleBeanInfo
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(WebServiceOpTagBeanInfo.class.getName());

   public PropertyDescriptor[] getPropertyDescriptors()
   {
      return super.getPropertyDescriptors( WebServiceOpTag.class, WebServiceOpTag.ATTRIBUTE_NAMES );
   }
}
