/*
 * Builds the process-instance details page. The instance id comes from the form, or from the
 * session when the form value is blank, and a given id is also remembered in the session. After an
 * access check through AuthorizationAPIHelper, it loads the instance, its BPD, its tasks, its
 * special tasks and its documents. Each list keeps one ColumnSorter in the session, so sorting
 * state carries across requests. Users and groups referenced by the tasks are gathered into
 * userMap and groupMap, keyed by id, for the page to display.
 */
package com.alvilin.portal.action;

import com.alvilin.core.AlraNoException;
import com.alvilin.portal.helpers.AuthorizationAPIHelper;
import com.alvilin.portal.helpers.ProcessAPIHelper;
import com.alvilin.portal.helpers.SearchAPIHelper;
import com.alvilin.portal.helpers.UserGroupAPIHelper;
import com.alvilin.psapi.data.BPD;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Task;
import com.alvilin.psapi.data.User;
import com.alvilin.server.psapi.dao.GroupDAOImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ProcessDetails extends Action {
	private static final Logger log = Logger.getLogger(ProcessDetails.class);

	public ActionForward execute(ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest req,
			HttpServletResponse resp)
			throws Exception {
		DynaActionForm form = (DynaActionForm) actionForm;
		String taskCol = form.getString("taskCol");
		String commentCol = form.getString("commentCol");
		String documentCol = form.getString("documentCol");

		HttpSession session = req.getSession();

		// The redirectToSearch flag is read once and then removed, so it affects only this
		// request.
		boolean mayRedirectToSearch = session.getAttribute("redirectToSearch") != null;
		session.removeAttribute("redirectToSearch");

    	String instanceIdString = form.getString("bpdInstanceId");
		// A blank or whitespace-only id falls back to the session value; if the session has none
		// either, the saved search page is shown.
		if (instanceIdString == null || instanceIdString.trim().length() == 0) {
			instanceIdString = (String) session.getAttribute("bpdInstanceId");
		} else {
			session.setAttribute("bpdInstanceId", instanceIdString);
		}

		if ( instanceIdString == null ) {
			return (mapping.findForward("SAVED_SEARCH"));
		}

		req.setAttribute("bpdInstanceId", instanceIdString);
		// A non-numeric id throws NumberFormatException here.
		long bpdInstanceId= Long.parseLong(instanceIdString);

		// An unauthorized view goes to SAVED_SEARCH only when the redirect flag was set, and to
		// NOT_AUTHORIZED otherwise.
		if (!AuthorizationAPIHelper.getInstance().canViewInstance(BigDecimal.valueOf(bpdInstanceId))) {
			if (mayRedirectToSearch){
				return (mapping.findForward("SAVED_SEARCH"));
			}
			return (mapping.findForward("NOT_AUTHORIZED"));
		}

		Map userMap = new HashMap();
		Map groupMap  = new HashMap();
		GroupDAOImpl groupDao = new GroupDAOImpl();

		BPDInstance bpdInstance = SearchAPIHelper.getInstance().findBPDInstanceById(new BigDecimal(bpdInstanceId));
		req.setAttribute("bpdInstance",bpdInstance);

		// get the bpd name
		BPD bpd = SearchAPIHelper.getInstance().findBPDByBPDInstanceId(new BigDecimal(bpdInstanceId));
		req.setAttribute("bpd", bpd);

		// On the first visit a sorter is created with default columns. changeSorting then applies
		// the clicked column, and the sorter is stored back in the session.
		ColumnSorter taskSorter = (ColumnSorter) session.getAttribute("taskSorter");
		if (taskSorter == null){
			taskSorter = new ColumnSorter();
			taskSorter.setFirstColumn("Task Priority");
			taskSorter.setFirstColumn("Task Received Date");
		}
		taskSorter.changeSorting(taskCol);
		List tasks = SearchAPIHelper.getInstance().findTasksByBPDInstanceID(new BigDecimal(bpdInstanceId), taskSorter);
		session.setAttribute("taskSorter",taskSorter);

		req.setAttribute("tasks", tasks);

		// For ordinary tasks, every assigned user and group is recorded. containsKey keeps each
		// group id to a single lookup per request.
		for (int i = 0; i < tasks.size(); i++) {
			Task task = (Task) tasks.get(i);
			recordUser(userMap, task.getUserID());
			Long groupId = task.getGroupID();
			if (!groupMap.containsKey(groupId)){
				groupMap.put(groupId, groupDao.findGroupByID(groupId));
			}
		}

		ColumnSorter commentSorter = (ColumnSorter) session.getAttribute("commentSorter");
		if (commentSorter == null){
			commentSorter = new ColumnSorter();
			commentSorter.setFirstColumn("Participant");
			commentSorter.setFirstColumn("Task Received Date");
		}
		commentSorter.changeSorting(commentCol);
		List specialTasks = (List)ProcessAPIHelper.getInstance().getSpecialTasks(new BigDecimal(bpdInstanceId),commentSorter);
		session.setAttribute("commentSorter",commentSorter);

		req.setAttribute("specialTasks", specialTasks);

		// For special tasks, the sender is always recorded. The assignee and group are recorded
		// only for help requests and alerts, and a group id of 0 is skipped.
		for (int i = 0; i < specialTasks.size(); i++) {
			Task task = (Task) specialTasks.get(i);
			recordUser(userMap, task.getRcvdFrom());

			if (task.isHelpRequest() || task.isAlert()) {
				recordUser(userMap, task.getUserID());
				long groupId = task.getGroupID();

				if (groupId != 0) {
					Long taskGroupId = new Long(groupId);
					if (!groupMap.containsKey(taskGroupId)){
						groupMap.put(taskGroupId, groupDao.findGroupByID(groupId));
					}
				}
			}
		}

		// The document sorter has no default first columns. Its column state is updated and saved
		// like the other two sorters.
		ColumnSorter docSorter = (ColumnSorter) session.getAttribute("docSorter");
		if (docSorter == null){
			docSorter = new ColumnSorter();
		}
		docSorter.changeSorting(documentCol);

		Collection docsCollection = ProcessAPIHelper.getInstance().getDocumentsByBPDInstanceId(new BigDecimal(bpdInstanceId));
		session.setAttribute("docSorter",docSorter);

		// The documents are copied into an ArrayList before they are exposed to the page.
		req.setAttribute("docs", new ArrayList(docsCollection));
		req.setAttribute("groupMap", groupMap);
		req.setAttribute("userMap", userMap);


		Object taskId = req.getParameter("taskId");

		// The presence of a taskId parameter, whatever its value, selects TASK_DETAILS.
		if (taskId != null) {
			return mapping.findForward("TASK_DETAILS");
		} else {
			return mapping.findForward("SUCCESS");
		}
	}

	/**
	 * Adds one User per id to userMap, looking each id up at most once; the long id is autoboxed
	 * to a Long key. When no user is found (logged as an error) or the id is -1, a placeholder is
	 * stored instead: for -1 its user name is "User:-1" and its full name is "Unknown User with ID
	 * -1".
	 */
	private void recordUser(Map userMap, long userID) throws AlraNoException {
		if (!userMap.containsKey(userID)) {
			User user = null;

			// a user id of -1 stands for nobody, so no lookup is made
			if (userID != -1){
				user = UserGroupAPIHelper.getInstance().findUserById(new BigDecimal(userID));
				if (user == null) {
					log.error("Could not find user for id " + userID);
				}
			}

			if (user == null) {
				user = new User();
				user.setUserID(userID);
				user.setUserName("User:" + userID);
				user.setFullName("Unknown User with ID " + userID);
				user.setDisabled(false);
				user.setLstLoginDate(new Date());
			}
			userMap.put(userID, user);
		}
	}

}
