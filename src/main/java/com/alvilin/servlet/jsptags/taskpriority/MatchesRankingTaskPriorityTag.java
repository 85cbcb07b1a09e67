/*
 * Tests whether the priority of the enclosing TaskPriorityContext tag has the ranking given in
 * zRanking, and offers the answer through isTrue as a BooleanContext. The test runs once in
 * doStartTag and is kept in matches, where nested tags read it during the body.
 */
package com.alvilin.servlet.jsptags.taskpriority;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.TaskPriorityContext;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class MatchesRankingTaskPriorityTag extends ContextTagSupport implements BooleanContext
{
  public static final String fileVersion =
    "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(MatchesRankingTaskPriorityTag.class.getName());
  private static final String TAG_NAME = "MatchesRankingTaskPriority";
  public static final String ATTR_RANKING = "zRanking";
  public static final String[] ATTRIBUTE_NAMES = { ATTR_RANKING };

  private String ranking = null;

  public void setZRanking(String ranking)
  {
    this.ranking = ranking;
  }
  public String getZRanking()
  {
    // Falls back to the attribute value and caches it, so the lookup happens once per use.
    if (ranking == null) ranking = this.getStringValue(ATTR_RANKING);
    return(ranking);
  }

  /**
   * Holds the result of the last doStartTag and stays false until a match is found.
   */
  private boolean matches = false;

  public int doStartTag() throws JspTagException 
  {
    // Ensure we have the enclosing context.
    TaskPriorityContext tpc = (TaskPriorityContext)findEnclosingContext(TaskPriorityContext.class);
    if (tpc == null) throwException(logCat, "servlet.jsptags.taskpriority", "3", new Object[] { this.getTagName() });

    // The enclosing priority may be uninitialized, in which case there is no ranking to
    // compare.
    Integer contextPriority = (tpc.getTaskPriority() == null) ? null : tpc.getTaskPriority().getRanking();
    String rank = getZRanking();
    if(contextPriority!=null)
    {
        // Compares as strings: ranking 3 matches "3" but not "03" or " 3", and a null rank never
        // matches.
        matches= contextPriority.toString().equals(rank);
    }
    else
    {
        // An uninitialized enclosing priority counts as no match.
        matches = false;
    }
    
    // The body is included whether or not the ranking matches, and nested tags branch on isTrue.
    return(EVAL_BODY_INCLUDE);
  }

  public boolean isTrue()
  {
    return(matches);
  }

  public String getTagName() { return(TAG_NAME); }
}
