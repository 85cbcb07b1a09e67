/*
 * Looks up the user who closed the enclosing task and exposes that user to nested tags as a
 * UserContext. doStartTag needs an enclosing TaskContext, turns the task's closed-by value into a
 * user ID and fetches that user through the security delegate. getUser then returns whatever
 * doStartTag stored.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.TaskContext;
import com.alvilin.servlet.jsptags.context.UserContext;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskClosedByIdTag extends ContextTagSupport implements UserContext
  {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(TaskClosedByIdTag.class.getName());

  public static final String TAG_NAME = "TaskClosedById";

  // Ivars
  private UserInfo user = null;
  
  /* Methods ************************************************/
  
  /**  Retrieve the user who closed the task
   *   and store it in the <code>UserContext</code>.
   *
   */
  public int doStartTag() throws JspException
    {
    // Find the TaskContext
    TaskContext tc = (TaskContext)findEnclosingContext(TaskContext.class);
    if (tc == null)
      {
      throwException(logCat, "servlet.jsptags.task", "1", new Object[]{getTagName()});
      }

    // get the user who closed the task
    ID<POType.User> searchId = ID.get((POType.WithNumericID) POType.User, tc.getTask().getClosedBy());
    // When no closing-user ID results, an empty UserInfo is supplied so nested tags still get a
    // user object.
    if (searchId == null)
      {
      // No closing user: provide an empty user.
      user = new UserInfo();
      }
    else
      {
      // get the user's information
      try
        {
        // The second argument is passed as null; a lookup failure is rethrown wrapped in
        // LswTagException.
        user = SecurityDelegateFactory.getInstance().newInstance().getUserInformation(searchId, null);
        } 
      catch (AlraNoException e)
        {
        throw new LswTagException(logCat, e);
        }
      }      
    return EVAL_BODY_INCLUDE; // Continue evaluating the body        
    }
    
  public void release()
    {
    // Drops the looked-up user so a reused instance does not expose the previous one.
    user = null;
    }
    
  /* UserContext Methods  *******************************************************************************/
  public UserInfo getUser() throws LswTagException
    {
    // Holds the user stored by doStartTag, and is null before it runs.
    return this.user;
    }
    
  public String getTagName() 
    {
    return TAG_NAME;
    }
    
  }
