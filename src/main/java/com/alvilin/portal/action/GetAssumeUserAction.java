/*
 * Prepares the assume-user page. It collects, as User objects, the users recorded as assumers of
 * the logged-in user, and the user currently being assumed. Both go on the request as attributes,
 * and the action then forwards to SUCCESS.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.utils.SessionHelper;
import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserAssumer;
import com.alvilin.server.psapi.dao.UserAssumerDAO;
import com.alvilin.server.psapi.dao.UserAssumerDAOImpl;
import com.alvilin.server.psapi.dao.UserDAO;
import com.alvilin.server.psapi.dao.UserDAOImpl;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetAssumeUserAction extends Action {
	private static final Logger log = Logger.getLogger(GetAssumeUserAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse resp) throws Exception {

		UserAssumerDAO assumerDao = new UserAssumerDAOImpl();
		UserDAO userDao = new UserDAOImpl();
		SessionHelper sessionHelper = new SessionHelper(req.getSession());
		User logginUser = sessionHelper.getLoggedInUser();
		// Each UserAssumer row carries only a user id, so each one is resolved to a full User
		// through UserDAO, keeping the DAO's list order.
		List assumedUsers = assumerDao.findAssumersByUserID(logginUser.getUserID());
		ArrayList assumers = new ArrayList();
		for (int i = 0; i < assumedUsers.size(); i++) {
			UserAssumer assumer = (UserAssumer) assumedUsers.get(i);
			assumers.add(userDao.findUserById(assumer.getUserID()));
		}
		if (sessionHelper.isUserAssumed(sessionHelper.getLoggedInUser())) {
			req.setAttribute("currentAssumed", sessionHelper.getAssumedUser());
		} else {
			// When nobody is assumed, a placeholder User with the full name "None" is supplied, so
			// currentAssumed is always set.
			User none = new User();
			none.setFullName("None");
			req.setAttribute("currentAssumed", none);
		}

		req.setAttribute("assumers", assumers);
		return mapping.findForward("SUCCESS");

	}
}
