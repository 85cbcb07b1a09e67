package com.alvilin.servlet.jsptags.task;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.data.TaskPriority;
import com.alvilin.server.core.TaskCore;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.TaskContext;
import com.alvilin.servlet.jsptags.context.TaskPriorityContext;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * <p>This tag is always inside a <code>TaskContext</code> and
 * <code>TaskPriorityContext</code>.</p>
 */
public class MatchesCurrentTaskPriorityTag extends ContextTagSupport implements BooleanContext
  {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(MatchesCurrentTaskPriorityTag.class.getName());

  private static final String TAG_NAME = "MatchesCurrentTaskPriority";

  // zRanking is used to determine the default in cases where null is found
  public static final String ATTR_RANKING = "zRanking";


  public static final String[] ATTRIBUTE_NAMES =
    {
    ATTR_RANKING
    };


// Ivars
  private String ranking = null;
  public void setZRanking(String ranking)
    {
    this.ranking = ranking;
    }

  public String getZRanking()
    {
    return ranking;
    }
  
    
  /**
   * Holds the result of the last comparison for isTrue(); release() resets it to false.
   */
  private boolean matches = false;

// Methods


// TagSupport Methods.

  public int doStartTag() throws JspTagException
    {
    // Find the enclosing task.
    TaskContext tc = (TaskContext)findEnclosingContext(TaskContext.class);
    if (tc == null)
      throwException(logCat, "servlet.jsptags.task", "7", new Object[]{getTagName()});

    // Find the enclosing task priority.
    TaskPriorityContext tpc = (TaskPriorityContext)findEnclosingContext(TaskPriorityContext.class);
    if (tpc == null)
      throwException(logCat, "servlet.jsptags.task", "14", new Object[]{getTagName()});

    // These could both be null
    ID<POType.Priority> taskPriorityId = null;
    // Either id may be null when there is no task or no priority in the context.
    if (tc.getTask() != null)
      taskPriorityId = tc.getTask().getPriority();

    ID<POType.Priority> contextPriorityId = null;
    if (tpc.getTaskPriority() != null)
      contextPriorityId = tpc.getTaskPriority().getId();

    String rank = getZRanking();
    // When zRanking is set, a task without a priority is compared against the default priority.
    if (rank != null)
      {
      // If the task does not have a priority, compare against the default priority.
      if (taskPriorityId == null)
        {
        TaskPriority defaultPriority = TaskCore.getDefaultPriority();
        matches = ((Object) contextPriorityId).equals(defaultPriority.getId());
        }
      else
        matches = ((Object) taskPriorityId).equals(contextPriorityId);
      }
    else if (taskPriorityId != null && contextPriorityId != null)
      matches = ((Object) taskPriorityId).equals(contextPriorityId);
    else
      matches = false;

    return EVAL_BODY_INCLUDE; // Continue evaluating the body
    }

// Override of TagSupport.release().

  public void release()
    {
    super.release();
    ranking = null;
    matches = false;
    }

// BooleanContext methods.

  public boolean isTrue()
    {
    return matches;
    }

  public String getTagName()
    {
    return TAG_NAME;
    }

  }
