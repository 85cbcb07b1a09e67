/*
 * Boolean context tag that reports whether the enclosing task permits the action named in zAction.
 * doStartTag finds the TaskContext, maps the action name to the task's matching can method and
 * stores the answer, which nested tags read through isTrue.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.data.Task;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.TaskContext;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskAllowsActionTag extends ContextTagSupport implements BooleanContext
  {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(TaskAllowsActionTag.class.getName());

  public static final String TAG_NAME = "TaskAllowsAction";

  public static final String ATTR_ACTION = "zAction";


  public static final String[] ATTRIBUTE_NAMES =
    {
    ATTR_ACTION
    };

// Ivars
  private String action  = null;
  public void setZAction(String action)
    {
    this.action = action;
    }
  public String getZAction()
    {
    return action;
    }

  /**
   * Starts true, so any unrecognized action name counts as allowed.
   */
  private boolean isAllowed = true;

// Methods


// TagSupport Methods.

  public int doStartTag() throws JspTagException
    {
    // Find the task context.  Error if not in a Task context.
    TaskContext tc = (TaskContext)findEnclosingContext(TaskContext.class);
    if (tc == null)
      {
      throwException(logCat, "servlet.jsptags.task", "1", new Object[]{getTagName()});
      }

    // Check whether the task allows the requested action.
    Task task = tc.getTask();
    String action = this.getZAction();
    // zAction must be set; matching is exact and case-sensitive, so "Close" or any name outside
    // the six leaves isAllowed at its previous value.
    if (action.equals("close"))
      {
      isAllowed = task.canClose();
      }
    else if (action.equals("delete"))
      {
      isAllowed = task.canDelete();
      }
    else if (action.equals("current"))
      {
      isAllowed = task.canCurrent();
      }
    else if (action.equals("special"))
      {
      isAllowed = task.canSpecial();
      }
    else if (action.equals("reply"))
      {
      isAllowed = task.canReply();
      }
    else if (action.equals("forward"))
      {
      isAllowed = task.canForward();
      }

    return EVAL_BODY_INCLUDE; // Continue evaluating the body
    }

// BooleanContext methods.

  public boolean isTrue()
    {
    return isAllowed;
    }

// Override of ContextTagSupport.release().

  public void release()
    {
    // Restores the default of true so a reused instance starts from allowed.
    isAllowed = true;
    action = null;
    super.release();
    }

  public String getTagName() 
    {
    return TAG_NAME;
    }

  }
