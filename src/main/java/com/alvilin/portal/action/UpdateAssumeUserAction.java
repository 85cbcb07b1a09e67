/*
 * Looks up the user whose id comes from the form, stores that user in the session as the assumed
 * user through SessionHelper, and forwards to SUCCESS.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.utils.SessionHelper;
import com.alvilin.psapi.data.User;
import com.alvilin.server.psapi.dao.UserDAO;
import com.alvilin.server.psapi.dao.UserDAOImpl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class UpdateAssumeUserAction extends Action {

  private final static Logger log = Logger.getLogger(GetAssumeUserAction.class);

  public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
      HttpServletRequest req, HttpServletResponse resp) throws Exception {

    DynaActionForm form = (DynaActionForm) (actionForm);
    // A missing or non-numeric id throws NumberFormatException before the session is touched.
    long assumedUserId = Long.parseLong(form.getString("assumedUserId"));

    UserDAO userdao = new UserDAOImpl();
    User assumedUser = userdao.findUserById(assumedUserId);

    SessionHelper sessionHelper = new SessionHelper(req.getSession());
    // The lookup result is stored exactly as returned, with no check on whether a user was found.
    sessionHelper.setAssumedUser(assumedUser);
    return mapping.findForward("SUCCESS");
  }
}
