/*
 * Looks up the users granted as assumers for the user held in the session, through a DAO, and
 * hands that list to the view under the request attribute "assumers" before forwarding to SUCCESS.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.utils.SessionHelper;
import com.alvilin.psapi.data.User;
import com.alvilin.server.psapi.dao.UserAssumerDAO;
import com.alvilin.server.psapi.dao.UserAssumerDAOImpl;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReadAssumers extends Action {

    private static final Logger log = Logger.getLogger(ReadAssumers.class);

    public ActionForward execute(ActionMapping mapping,
            ActionForm actionForm, HttpServletRequest req,
            HttpServletResponse resp) throws Exception {

        SessionHelper sessionHelper = new SessionHelper(req.getSession());
        // A logged-in user must already be in the session, because its ID is read on the next line
        // without any check.
        User loginUser = sessionHelper.getLoggedInUser();
        long userId = loginUser.getUserID();
        // A fresh DAO is built for each request; nothing is kept between calls.
        UserAssumerDAO userAssumerImp = new UserAssumerDAOImpl();
        List assumedUsers = userAssumerImp.findGrantedAssumersByUserID(userId);

        req.setAttribute("assumers", assumedUsers);
        
        return mapping.findForward("SUCCESS");
    }
}
