/*
 * Updates the sort order of the session's query from a clicked column, then re-runs the search
 * through the inherited executeSearch. Clicking the current first sort column reverses its
 * direction. Clicking any other column moves the old first column, with its order, to second place
 * and makes the clicked one first.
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

public class SortColumnsAction extends SearchAction {

  private final static Logger log = Logger.getLogger(SortColumnsAction.class);

  public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
      HttpServletRequest req, HttpServletResponse resp) throws Exception {

    DynaActionForm form = (DynaActionForm) actionForm;
    // queryObject must be in the session. It is changed in place, so the new sort order carries
    // over to later requests.
    Query queryObj = (Query) req.getSession().getAttribute("queryObject");
    String columnName = form.getString("column");
    if (log.isDebugEnabled()){
      log.debug("column="+ columnName);
    }
    if (columnName != null) {
      // For example, if the query is sorted by Due and the user clicks Name, Name becomes first
      // and Due second with its earlier order. Clicking Name again reverses only Name's order.
      Query.Column firstSortCol = queryObj.getFirstSortColumn();
      if (firstSortCol != null && columnName.equals(firstSortCol.getName()))
        queryObj.toggleFirstSortColumnOrder();
      else {
        if (firstSortCol != null) {
          // Any earlier second sort column is overwritten, so at most two sort levels are kept.
          queryObj.setSecondSortColumn(firstSortCol.getSearchResultKey());
          queryObj.setSecondSortColumnOrder(firstSortCol.getColumnSortOrder());
        }
        queryObj.setFirstSortColumn(columnName);
      }
    }
    SessionHelper helper = new SessionHelper(req.getSession());
    User user = helper.getUser();
    executeSearch(req, queryObj, user);

    return mapping.findForward("SUCCESS");
  }

}
