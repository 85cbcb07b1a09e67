/*
 * Adds one global error message to a request, looked up by resource key and optionally given tried
 * and succeeded counts, on top of any errors already stored there, then saves the combined set
 * back.
 */
package com.alvilin.portal.struts;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class ActionWithFailure extends Action {
  protected void recordFailure(HttpServletRequest req, String messageKey) {
    ActionMessages actionMessages = this.getErrors(req);
    ActionMessage message = new ActionMessage(messageKey);
    actionMessages.add(ActionMessages.GLOBAL_MESSAGE, message);
    this.saveErrors(req, actionMessages);
  }

  protected void recordFailure(HttpServletRequest req, String messageKey, int tried, int succeeded) {
    ActionMessages actionMessages = this.getErrors(req);
    // The two counts become the message's first and second replacement arguments, in that order.
    ActionMessage message = new ActionMessage(messageKey, Integer.valueOf(tried), Integer.valueOf(succeeded));
    actionMessages.add(ActionMessages.GLOBAL_MESSAGE, message);
    this.saveErrors(req, actionMessages);
  }
}
