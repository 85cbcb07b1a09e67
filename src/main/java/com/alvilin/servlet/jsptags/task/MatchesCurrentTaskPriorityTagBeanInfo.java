/*
 * Describes MatchesCurrentTaskPriorityTag's properties for JSP tooling by passing that class and
 * its own attribute name list, which holds zRanking, to the shared LswSimpleBeanInfo helper.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class MatchesCurrentTaskPriorityTagBeanInfo extends LswSimpleBeanInfo
  {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(MatchesCurrentTaskPriorityTagBeanInfo.class.getName());

  public PropertyDescriptor[] getPropertyDescriptors()
    {
    return super.getPropertyDescriptors(MatchesCurrentTaskPriorityTag.class,MatchesCurrentTaskPriorityTag.ATTRIBUTE_NAMES);
    }

  }
