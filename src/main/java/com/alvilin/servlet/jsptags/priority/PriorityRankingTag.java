/*
 * Supplies PriorityInfoTag with the current priority's ranking as text, the same ranking value
 * that PriorityListTag sorts its entries by.
 */
package com.alvilin.servlet.jsptags.priority;

import com.alvilin.client.persistence.Priority;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * PriorityRankingTag prints out the Ranking of the Priority object into the JSP as a String.
 */
public class PriorityRankingTag extends PriorityInfoTag
{
  public static final String fileVersion =
    "$Ranking: PriorityRankingTag.java,v 1.5 2001/06/02 06:52:56 devuser Exp $";

  private static final Category logCat = Logger.getLogger(PriorityRankingTag.class.getName() );

  public final static String TAG_NAME = "PriorityRanking";

  protected String getInsertValue(Priority priority) throws LswTagException
  {

      // The null check keeps getRanking from being called on a missing priority; a null result
      // makes the base class print nothing.
      if (priority != null) {
          return priority.getRanking().toString();
      }
      else
          return null;
  }

  public String getTagName()
  {
      return TAG_NAME;
  }
}
