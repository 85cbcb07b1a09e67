/*
 * Marks a saved search as shared by saving its name, query and owner again with the final argument
 * set to true. An unknown id is ignored and the action still forwards to SUCCESS.
 */
package com.alvilin.portal.action;

import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.server.psapi.dao.SavedSearchDAOImpl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ShareSearchAction extends Action {

  public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
      HttpServletRequest request, HttpServletResponse response)
      throws Exception {

    DynaActionForm form = (DynaActionForm) actionForm;

    String sId = form.getString("searchId");
    // A missing or non-numeric searchId makes parseLong throw NumberFormatException, which
    // propagates out of execute.
    long searchId = Long.parseLong(sId);

    SavedSearchDAOImpl savedSrchImpl = new SavedSearchDAOImpl();

    SavedSearch search = savedSrchImpl.findSavedSearchByID(searchId);

    if (search != null) {
      search.setShared(true);
      savedSrchImpl.saveSavedSearch(search.getName(), search.getQuery(),
          search.getUserID(), true);
    }
    return mapping.findForward("SUCCESS");

  }

}
