/*
 * Deletes a saved search by id, but only if that id appears among the saved searches the search
 * helper returns; otherwise it logs a warning. Either way it forwards to SUCCESS, so the view
 * cannot tell the two cases apart.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.helpers.SearchAPIHelper;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.server.psapi.dao.SavedSearchDAOImpl;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class DeleteSearchAction extends Action
{
    private static final Logger log = Logger.getLogger(DeleteSearchAction.class);

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,
            HttpServletResponse resp)
        throws Exception {
        DynaActionForm form = (DynaActionForm) actionForm;
        String sId = form.getString("searchId");
        // A missing or non-numeric searchId throws NumberFormatException before anything is
        // deleted.
        long searchId = Long.parseLong(sId);
        
        List savedSearches = SearchAPIHelper.getInstance().getSavedSearches();
        boolean found = false;
        // A linear scan that stops at the first matching id.
        for (Iterator it = savedSearches.iterator(); it.hasNext();) {
            SavedSearch savedSearch = (SavedSearch) it.next();
            if (savedSearch.getSearchID() == searchId) {
                found = true;
                break;
            }
        }

        if (found) {
            // A new DAO deletes the search by id only after that id was found in the helper's
            // list.
            SavedSearchDAOImpl savedSrchImpl = new SavedSearchDAOImpl();
            savedSrchImpl.deleteSavedSearch(searchId);
        } else {
            log.warn("Saved search " + searchId + " is not available to the current user");
        }
        
        return (mapping.findForward("SUCCESS"));
    } 
}
