/*
 * Runs a quick text search for the session user. It starts from Query.createDefault, adds a
 * constraint that the instance name contains the form's searchText and another that task status
 * equals New_or_Received, runs the query through the inherited executeSearch and forwards to
 * SUCCESS.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.struts.SearchAction;
import com.alvilin.portal.utils.SessionHelper;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class FreeTextSearchAction extends SearchAction {

    private static final
    Logger log =
            Logger.getLogger(FreeTextSearchAction.class);

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest req, HttpServletResponse resp)
            throws Exception {

        DynaActionForm form = (DynaActionForm) actionForm;
        String freeText = form.getString("searchText");

        SessionHelper sessionHelper = new SessionHelper(req.getSession());
        User user = sessionHelper.getUser();
        Query queryObj = Query.createDefault();
        // The search text goes in unchanged, with no trimming and no check for an empty string.
        queryObj.addConstraint("instanceName", Query.Operator.CONTAINS, freeText);
        queryObj.addConstraint("taskStatus", Query.Operator.EQUALS, "New_or_Received");
        executeSearch(req, queryObj, user);
        return mapping.findForward("SUCCESS");
    }
}
