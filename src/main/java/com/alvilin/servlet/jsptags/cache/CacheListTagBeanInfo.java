package com.alvilin.servlet.jsptags.cache;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/*
 * Bean info describing the attributes of the CacheListTag.
 */
public class CacheListTagBeanInfo extends LswSimpleBeanInfo
{
  public static final String fileVersion = "#%#Id#%#";

  /**
   * The log category.
   */
  private static final Category logCat = Logger.getLogger(CacheListTagBeanInfo.class.getName());

  public CacheListTagBeanInfo()
  {
    super();
  }

  //LswSimpleBeanInfo allows for using getPropertyDescriptors to return
    //the attribute descriptors of the class CacheListTag...
  public PropertyDescriptor[] getPropertyDescriptors() 
  {
    // Exposes exactly the names in CacheListTag.ATTRIBUTE_NAMES, currently only zName, as bean
    // properties.
    return super.getPropertyDescriptors(CacheListTag.class, CacheListTag.ATTRIBUTE_NAMES);
  }
}
