/*
 * Loads one task for a comment view, checks that the session user may view the task's process
 * instance, then works out who the task is addressed to and whether the session user is that
 * addressee. When the check fails, the request forwards to NOT_AUTHORIZED before any user or group
 * lookup. Otherwise the task, sender, recipient, "to" label and addressee flag are set as request
 * attributes and the request forwards to SUCCESS.
 */
package com.alvilin.portal.action;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.portal.helpers.AuthorizationAPIHelper;
import com.alvilin.portal.utils.SessionHelper;
import com.alvilin.psapi.data.Group;
import com.alvilin.psapi.data.Task;
import com.alvilin.psapi.data.User;
import com.alvilin.server.psapi.dao.GroupDAO;
import com.alvilin.server.psapi.dao.GroupDAOImpl;
import com.alvilin.server.psapi.dao.TaskDAOImpl;
import com.alvilin.server.psapi.dao.UserDAO;
import com.alvilin.server.psapi.dao.UserDAOImpl;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ViewComment extends Action
{
   private static final Logger log = Logger.getLogger(ViewComment.class);

   public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse resp) throws Exception
   {
      DynaActionForm form = (DynaActionForm) actionForm;
      form.getString("bpdInstanceId");
      String taskId = form.getString("taskId");

      SessionHelper sessionHelper = new SessionHelper(req.getSession());

      TaskDAOImpl taskDAO = new TaskDAOImpl();
      // taskId must parse as a long; Long.parseLong throws NumberFormatException on a null or
      // non-numeric value.
      Task task = taskDAO.findTaskByTaskId(Long.parseLong(taskId));
      // Authorization is judged on the task's process instance id, so a comment is only reachable
      // through a task whose instance the user may view.
      if (!AuthorizationAPIHelper.getInstance().canViewInstance(BigDecimal.valueOf(task.getbpdInstanceID())))
      {
         return mapping.findForward("NOT_AUTHORIZED");
      }
      
      UserDAO userDAO = new UserDAOImpl();
      User sender = userDAO.findUserById(task.getRcvdFrom());
      User recipient = userDAO.findUserById(task.getUserID());
      // "to" stays "Everyone" when the task has no positive user or group id, or when the
      // addressee is found but the task is neither a help request nor an alert.
      String to = "Everyone";
      Boolean addressedToRecipient = Boolean.FALSE;

      // A positive user id wins over the group id; the group branch runs only when the user id is
      // zero or negative.
      if (task.getUserID() > 0)
      {
         // When the recipient lookup returns null, a non-help-request task gets an empty "to",
         // while a help request keeps "Everyone".
         if (recipient != null)
         {
            // The session user counts as addressee only when their id matches the task's
            // recipient.
            addressedToRecipient = (recipient.getUserID()==sessionHelper.getUserId());
            // help requests and alerts show the recipient's name
            if (task.isHelpRequest() || task.isAlert())
               to = recipient.getFullName();
         }
         else
         {
            // the task refers to a user that could not be found
            if (!task.isHelpRequest())
               to = "";
         }
      } else if (task.getGroupID() > 0)
      {
         GroupDAO groupDao = new GroupDAOImpl();
         Group taskGroup = groupDao.findGroupByID(task.getGroupID());
         if (taskGroup != null) {
            // Group membership of the session user marks them as an addressee; otherwise
            // addressedToRecipient stays FALSE.
            if (SecurityDelegateFactory.getInstance().newInstance().isMemberOf(
                    ID.get(POType.User, BigDecimal.valueOf(sessionHelper.getUserId())),
                    ID.get(POType.UserGroup, BigDecimal.valueOf(taskGroup.getGroupID())))) {
               addressedToRecipient = Boolean.TRUE;
            }
            if (task.isHelpRequest() || task.isAlert())
               to = taskGroup.getGroupName();
         }
         else
         {
            // the task refers to a group that could not be found
            if (!task.isHelpRequest())
               to = "";
         }
      }
      // sender and recipient are whatever the lookups returned, so either may be null in the view.
      req.setAttribute("task", task);
      req.setAttribute("sender", sender);
      req.setAttribute("recipient", recipient);
      req.setAttribute("to", to);
      req.setAttribute("addressedToRecipient", addressedToRecipient);

      return mapping.findForward("SUCCESS");
   }
}
