/*
 * Builds a tag-wrapped text response describing the tasks at one flow object of a BPD instance and
 * stores it in the request attribute "xmlResponse". Tasks come from TaskDAOImpl by instance id and
 * flow object id. Each task becomes a TASKDATA element holding four DATA name/value pairs, written
 * by writeTaskData: due date, status, assignee and time left until the due date.
 */
package com.alvilin.portal.action;

import com.alvilin.client.delegate.SearchAPIFacadeDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.psapi.dao.DAOException;
import com.alvilin.server.psapi.dao.TaskDAOImpl;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class RetrieveBPDItemDataAction extends Action {

	/**
	 * The opening and closing tags used to assemble the response by string concatenation.
	 */
	private static final String DATA_TAG = "<DATA>";
	private static final String DATA_END_TAG = "</DATA>";
	private static final String NAME_TAG = "<NAME>";
	private static final String NAME_END_TAG = "</NAME>";
	private static final String VALUE_TAG = "<VALUE>";
	private static final String VALUE_END_TAG = "</VALUE>";
	private static final String BPDDATA_TAG = "<BPDDATA>";
	private static final String TASKDATA_TAG = "<TASKDATA>";
	private static final String TASKDATA_END_TAG = "</TASKDATA>";
	private static final String BPDDATA_END_TAG = "</BPDDATA>";

	public RetrieveBPDItemDataAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest req, HttpServletResponse resp) throws Exception {
		DynaActionForm form = (DynaActionForm) actionForm;
		String bpdInstanceId = form.getString("bpdInstanceId");
		String flowObjId = form.getString("flowObjId");
		

		// The instance id must parse as a BigDecimal here and also as a long below, so only whole
		// numbers within long range get past both steps.
		SearchAPIFacadeDelegateFactory.getInstance().newInstance().findBPDInstanceById(new BigDecimal(bpdInstanceId));

		TaskDAOImpl taskImpl = new TaskDAOImpl();
		Collection lst;
		try {
			// A fractional id such as "12.5" would pass the BigDecimal parse above but throw
			// NumberFormatException here.
			lst = taskImpl.findTasksByBPDInstanceIDFlowObjId(Long
					.parseLong(bpdInstanceId), flowObjId);
		} catch (DAOException ex) {
			// DAO failures are rethrown as AlraNoException, so the caller sees a single exception
			// type.
			throw AlraNoException.asAlraNoException(ex);
		}

		StringBuffer sb = new StringBuffer();
		sb.append(BPDDATA_TAG);
		// A null or empty task list still yields a well-formed response consisting of just
		// "<BPDDATA></BPDDATA>".
		if (lst != null && lst.isEmpty() == false) {

			for (Iterator itrator = lst.iterator(); itrator.hasNext();) {
				Task task = (Task) itrator.next();
				sb.append(TASKDATA_TAG);
				writeTaskData(sb, task);
				sb.append(TASKDATA_END_TAG);
			}
		}

		sb.append(BPDDATA_END_TAG);

		req.setAttribute("xmlResponse", sb.toString());

		return mapping.findForward("SUCCESS");
	}

	/**
	 * Appends four DATA blocks in a fixed order: due date, status, assignee, time left. Values are
	 * appended as they come, without escaping.
	 */
	private void writeTaskData(StringBuffer sb, Task task) {
		sb.append(DATA_TAG);

		sb.append(NAME_TAG);
		sb.append("Due date:");
		sb.append(NAME_END_TAG);

		sb.append(VALUE_TAG);
		// The Date is appended through its toString form.
		sb.append(task.getDueDate());
		sb.append(VALUE_END_TAG);

		sb.append(DATA_END_TAG);

		sb.append(DATA_TAG);
		sb.append(NAME_TAG);
		sb.append("Status:");
		sb.append(NAME_END_TAG);
		sb.append(VALUE_TAG);
		// An open task reads "Active"; any other task reads "Closed".
		String status = task.isOpen() ? "Active" : "Closed";
		sb.append(status);
		sb.append(VALUE_END_TAG);
		sb.append(DATA_END_TAG);

		sb.append(DATA_TAG);
		sb.append(NAME_TAG);
		sb.append("Assigned to:");
		sb.append(NAME_END_TAG);
		sb.append(VALUE_TAG);
		sb.append(task.getParticipantName());
		sb.append(VALUE_END_TAG);
		sb.append(DATA_END_TAG);

		sb.append(DATA_TAG);
		sb.append(NAME_TAG);
		sb.append("Time left:");
		sb.append(NAME_END_TAG);
		sb.append(VALUE_TAG);

		// The current time and the due date are placed in Calendars so they can be compared and
		// subtracted in milliseconds.
		Calendar cl = Calendar.getInstance();
		cl.setTime(new Date());
		Calendar clDueDate = Calendar.getInstance();
		clDueDate.setTime(task.getDueDate());

		// So we add time left here
		if (cl.before(clDueDate)) {

			long diff;
			// At 86,400,000, the day length still fits in an int, so the constants need no long
			// type.
			int dayInMiliseconds = 24 * 60 * 60 * 1000;
			int hourInMiliseconds = 60 * 60 * 1000;
			int minuteInMiliseconds = 60 * 1000;

			// The difference is positive here because the due date lies after now.
			diff = clDueDate.getTimeInMillis() - cl.getTimeInMillis();

			// Days, hours and minutes are taken by successive division and remainder. For example,
			// 90,061,000 ms gives 1 day with 3,661,000 left, then 1 hour with 61,000 left, then 1
			// minute; the remaining seconds are dropped.
			int days = (int) (diff / dayInMiliseconds);
			diff %= dayInMiliseconds;

			int hours = (int) (diff / hourInMiliseconds);
			diff %= hourInMiliseconds;

			int min = (int) (diff / minuteInMiliseconds);

			sb.append(days);

			// The singular form is used for both 0 and 1, so output can read "0 day 5 hours 1
			// minute ".
			if (days > 1) {
				sb.append(" days ");
			} else {
				sb.append(" day ");
			}
			sb.append(hours);
			if (hours > 1) {
				sb.append(" hours ");
			} else {
				sb.append(" hour ");
			}
			sb.append(min);

			if (min > 1) {
				sb.append(" minutes ");
			} else {
				sb.append(" minute ");
			}

		} else {
			// When the current time is at or after the due date, no amount of time is shown, only
			// the word "overdue".
			sb.append("overdue");
		}

		sb.append(VALUE_END_TAG);
		sb.append(DATA_END_TAG);
	}

}
