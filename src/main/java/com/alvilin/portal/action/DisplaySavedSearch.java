package com.alvilin.portal.action;

import com.alvilin.portal.helpers.SearchAPIHelper;
import com.alvilin.portal.struts.SearchAction;
import com.alvilin.portal.utils.SessionHelper;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.psapi.data.User;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class DisplaySavedSearch extends SearchAction {

    private static final Logger log = Logger.getLogger(DisplaySavedSearch.class);

    /**
     * Chooses the query to run in this order: the saved search given by id, then the session's
     * "queryObject", then the first saved search, then the default query.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest req, HttpServletResponse resp)
            throws Exception
    {
        DynaActionForm form = (DynaActionForm) actionForm;
        String stringSearchId = form.getString("search");
        String stringStartsWith = form.getString("startsWith");
        HttpSession session = req.getSession();

        SessionHelper  sessionHelper = new SessionHelper(session);
        User user = sessionHelper.getUser();

        List savedSearches = SearchAPIHelper.getInstance().getSavedSearches();

        SavedSearch srch = null;
        Query queryObj = null;
        if ( stringSearchId == null || stringSearchId.trim().length() == 0  ) {
            // No search ID was passed in, so we check just to see if there is a query in the session. If
            // there isn't get the first one in the list of saved searches.
            queryObj = (Query) session.getAttribute("queryObject");

            // The first saved search is used only when there is no id and no session query.
            if (queryObj == null && savedSearches.size() != 0) {
                srch = (SavedSearch) savedSearches.get(0);
            }
        } else {

            // search ID was passed in - find it and use the attached query.
            long searchId = Long.parseLong(stringSearchId);

            // An id that does not match any saved search leaves srch null, so the session query is
            // not consulted and the default query is used.
            for (Iterator it = savedSearches.iterator(); it.hasNext();) {
                SavedSearch savedSearch = (SavedSearch) it.next();
                if (savedSearch.getSearchID() == searchId) {
                    srch = savedSearch;
                    break;
                }
            }
        }

        // A saved search always replaces the session query.
        if (srch != null) {
            queryObj = Query.fromXmlString(srch.getQuery());
        } else if (queryObj == null) {
            // No matching saved search and no query in the session: use the default query.
            queryObj = Query.createDefault();
        }

        // If there is a query startsWith property associated with this search execution then use
        // it. If not, then try to get it out of the session and if that fails, default startWith to 0
        int startsWith = 0;

        if (stringStartsWith != null && stringStartsWith.trim().length() > 0) {
            // A non-numeric value throws NumberFormatException. The session value must be an
            // Integer, or the cast fails.
            startsWith = Integer.parseInt(stringStartsWith);
        } else if (session.getAttribute("startsWith") != null) {
            startsWith = ((Integer) session.getAttribute("startsWith")).intValue();
        }

        executeSearch(req, srch, queryObj, user, startsWith);

        return mapping.findForward("SUCCESS");
    }
}
