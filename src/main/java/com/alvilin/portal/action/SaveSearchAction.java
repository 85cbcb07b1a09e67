/*
 * Saves the session's current query under a name from the form for the session's user. It then
 * reloads the saved record by name and user id, so the record and its generated id can be placed
 * in the session for later requests.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.helpers.SearchAPIHelper;
import com.alvilin.portal.utils.SessionHelper;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.psapi.data.User;
import com.alvilin.server.psapi.dao.SavedSearchDAOImpl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SaveSearchAction extends Action {

  private final static Logger log = Logger.getLogger(SaveSearchAction.class);

  public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
      HttpServletRequest req, HttpServletResponse resp) throws Exception {

    DynaActionForm form = (DynaActionForm) actionForm;
    String searchName = form.getString("name");
    HttpSession session = req.getSession();
    // The query must already be in the session under queryObject; without it, toXmlString throws a
    // NullPointerException.
    Query query = (Query) session.getAttribute("queryObject");
    SessionHelper helper = new SessionHelper(session);
    User user = helper.getUser();
    // ShareSearchAction passes true in the same final argument position when it re-saves a search.
    SearchAPIHelper.getInstance().saveSavedSearch(searchName,
        query.toXmlString(), user.getUserID(), false);
    // retriveing the saved search
    SavedSearch srch = (new SavedSearchDAOImpl()).findSavedSearchByName(
        searchName, user.getUserID());
    session.setAttribute("searchId", Long.toString(srch.getSearchID()));
    session.setAttribute("savedSearch", srch);

    return mapping.findForward("SUCCESS");
  }
}
