/*
 * Supplies JavaBeans property descriptors for ShowCoachJSMetaDataTag by passing the tag class and
 * its declared ATTRIBUTE_NAMES to the shared LswSimpleBeanInfo helper.
 */
package com.alvilin.servlet.jsptags.coach;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

public class ShowCoachJSMetaDataTagBeanInfo extends LswSimpleBeanInfo
{
   @Override
   public PropertyDescriptor[] getPropertyDescriptors()
   {
      return super.getPropertyDescriptors(ShowCoachJSMetaDataTag.class, ShowCoachJSMetaDataTag.ATTRIBUTE_NAMES);
   }
}
