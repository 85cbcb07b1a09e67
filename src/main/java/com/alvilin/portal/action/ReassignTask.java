/*
 * Parses the selected task instance ids from the multi-valued form property "id" into BigDecimals
 * and passes them to the shared TaskReassignmentService. It then chooses the forward by comparing
 * how many tasks were submitted with how many were actually modified.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.service.TaskReassignmentResult;
import com.alvilin.portal.service.TaskReassignmentService;
import com.alvilin.portal.struts.ActionWithFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ReassignTask extends ActionWithFailure {

	private static final Logger log = Logger.getLogger(ReassignTask.class);

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest req, HttpServletResponse resp) throws Exception {

		DynaActionForm form = (DynaActionForm) actionForm;
		String[] idStrings = form.getStrings("id");

		List<BigDecimal> instanceIds = new ArrayList<BigDecimal>(idStrings.length);
		for (int i = 0; i < idStrings.length; i++) {

			// A non-numeric id makes the BigDecimal constructor throw NumberFormatException, which
			// leaves execute uncaught before any task is reassigned.
			instanceIds.add(new BigDecimal(idStrings[i]));
		}

		TaskReassignmentResult result = TaskReassignmentService.getInstance()
				.reassignTasks(instanceIds);


		// Any partial result counts as failure: for example, 3 submitted and 2 modified goes to
		// FAILURE, while 3 and 3 goes to SUCCESS.
		if (result.getModifiedTaskCount() != result.getSubmittedTaskCount()) {
			// The submitted count is passed before the modified count, after the message key.
			recordFailure(req, "reassign.task.failure", result.getSubmittedTaskCount(), result.getModifiedTaskCount());

			return mapping.findForward("FAILURE");
		}

		return mapping.findForward("SUCCESS");
	}
}
