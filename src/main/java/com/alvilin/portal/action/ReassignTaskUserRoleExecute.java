/*
 * Reassigns selected task instances to the participant named in form property "userId". A partial
 * result, or any TaskReassignmentException, records a failure message and returns to the input
 * page. On full success it sets a session flag when at least one task changed, then forwards to
 * SUCCESS.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.service.TaskReassignmentException;
import com.alvilin.portal.service.TaskReassignmentResult;
import com.alvilin.portal.service.TaskReassignmentService;
import com.alvilin.portal.struts.ActionWithFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ReassignTaskUserRoleExecute extends ActionWithFailure {

	private static final Logger log = Logger.getLogger(ReassignTaskUserRoleExecute.class);

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest req, HttpServletResponse resp) throws Exception {

		DynaActionForm form = (DynaActionForm) actionForm;
		HttpSession session = req.getSession();
		String[] idStrings = form.getStrings("id");
		String participant = form.getString("userId");
			

		// Id parsing sits inside the try, but only TaskReassignmentException is caught, so a
		// NumberFormatException from a bad id still propagates.
		try {

			List<BigDecimal> instanceIds = new ArrayList<BigDecimal>(idStrings.length);
			for (int i = 0; i < idStrings.length; i++) {

				instanceIds.add(new BigDecimal(idStrings[i]));
			}

			TaskReassignmentResult result = TaskReassignmentService.getInstance()
					.reassignTasksToUserOrRole(instanceIds, participant);

			// For example, 4 submitted and 3 modified records both counts and redisplays the input
			// page, rather than going to a separate failure forward.
			if (result.getModifiedTaskCount() != result.getSubmittedTaskCount()) {

				recordFailure(req, "reassign.task_user_role.user.failure", result.getSubmittedTaskCount(), result.getModifiedTaskCount());

				return mapping.getInputForward();
			}

			// With an empty id list both counts are 0, so the check above passes, no flag is set,
			// and the request still forwards to SUCCESS.
			if(result.getModifiedTaskCount() != 0) {
				session.setAttribute("redirectToSearch", Boolean.TRUE);
			}
		} catch (TaskReassignmentException ex) {

			// Only these two error codes map to fixed message keys; neither passes any arguments.
			if (ex.getErrorCode() == TaskReassignmentException.ErrorCode.USER_OR_GROUP_NOT_AUTHORIZED) {

				recordFailure(req, "reassign.task_user_role.group.not_authorized");

				return mapping.getInputForward();
			} else if (ex.getErrorCode() == TaskReassignmentException.ErrorCode.USER_OR_GROUP_NOT_FOUND) {

				recordFailure(req, "reassign.task_user_role.no_user_or_group.failure");

				return mapping.getInputForward();
			} else {

				// Any other error code records the exception's own message text in place of a
				// message key.
				recordFailure(req, ex.getMessage());

				return mapping.getInputForward();
			}
		}

		return mapping.findForward("SUCCESS");
	}
}
