/*
 * Returns the property descriptors that the inherited helper yields for the ranking-match tag and
 * its ATTRIBUTE_NAMES, so zRanking is the listed property.
 */
package com.alvilin.servlet.jsptags.taskpriority;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class MatchesRankingTaskPriorityTagBeanInfo extends LswSimpleBeanInfo
{
  public static final String fileVersion =
    "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(MatchesRankingTaskPriorityTagBeanInfo.class.getName());

  public PropertyDescriptor[] getPropertyDescriptors()
  {
    return(super.getPropertyDescriptors(MatchesRankingTaskPriorityTag.class,MatchesRankingTaskPriorityTag.ATTRIBUTE_NAMES));
  }
}
