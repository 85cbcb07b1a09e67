/*
 * JSP tag that looks up the user a task was received from and offers that user to nested tags as a
 * user context. On start it finds the enclosing task context, turns the task's received-from value
 * into a user ID and asks a security delegate for that user's details. The body is then included,
 * so inner tags read the user through getUser until release clears it.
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

public class TaskSentByIdTag extends ContextTagSupport implements UserContext {

   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat =  Logger.getLogger(TaskSentByTag.class.getName ());

   public static final String TAG_NAME = "TaskSentById";

   private UserInfo user = null;

   public int doStartTag() throws JspException {
      TaskContext tc = (TaskContext) findEnclosingContext(TaskContext.class);
      if (tc == null) {
          throwException(logCat, "servlet.jsptags.task", "1", new Object[]{getTagName()});
      }

      // When no ID comes from the received-from value, an empty UserInfo is used instead, so
      // nested tags get an object rather than null.
      ID<POType.User> searchId = ID.get(POType.User, tc.getTask().getRcvdFrom());
      if (searchId == null) {
          user = new UserInfo();
      } else {
         try {
            user = SecurityDelegateFactory.getInstance().newInstance().getUserInformation(searchId, null);
         } catch ( AlraNoException e ) {
            // A lookup failure is wrapped so the page sees a tag exception, not the checked
            // AlraNoException.
            throw new LswTagException(logCat,e);
         }
      }
      return EVAL_BODY_INCLUDE;
   }

   public void release() {
      user = null;
   }

   public UserInfo getUser() throws LswTagException {
      return user;
   }

   public String getTagName() {
      return TAG_NAME;
   }

}
