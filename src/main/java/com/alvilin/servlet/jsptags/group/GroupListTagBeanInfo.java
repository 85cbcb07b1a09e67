/*
 * Describes GroupListTag's bean properties for introspection, limited to the attribute names in
 * GroupListTag.ATTRIBUTE_NAMES and built by the inherited LswSimpleBeanInfo helper.
 */
package com.alvilin.servlet.jsptags.group;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class GroupListTagBeanInfo extends LswSimpleBeanInfo {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(GroupListTagBeanInfo.class.getName());

  public PropertyDescriptor[] getPropertyDescriptors() {
    return super.getPropertyDescriptors(GroupListTag.class, GroupListTag.ATTRIBUTE_NAMES);
  }
}
