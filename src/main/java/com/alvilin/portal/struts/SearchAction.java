/*
 * Runs a search for a Struts action and shares its outcome: search aliases and a SearchData page
 * go into the request, while the query, saved search, search id and start offset go into the
 * session for later requests. The shorter executeSearch overload passes no saved search and starts
 * at row 0.
 */
package com.alvilin.portal.struts;

import com.alvilin.client.delegate.SearchAPIFacadeDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.portal.helpers.SearchAPIHelper;
import com.alvilin.psapi.data.BusinessDataUtil;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.QueryResult;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.psapi.data.SearchData;
import com.alvilin.psapi.data.User;
import com.alvilin.server.psapi.dao.DAOException;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;

public class SearchAction extends Action
{
    private static final Logger log = Logger.getLogger(SearchAction.class);

    protected void executeSearch(HttpServletRequest req, Query queryObj, User user) throws SQLException, AlraNoException, DAOException
    {
        executeSearch(req, null, queryObj, user, 0);
    }

    protected void putSearchAliasesIntoRequest(HttpServletRequest request) throws AlraNoException
    {
        // Searchable business data aliases are fetched with pattern "%" and limit 100, and
        // colliding aliases are all merged to unknown.
        request.setAttribute("businessDataAliases", BusinessDataUtil.mergeCollisionalAliases(
            SearchAPIFacadeDelegateFactory.getInstance().newInstance().findSearchableBusinessDataAliases("%", 100), BusinessDataUtil.MergingMode.ALL_COLLISIONS_TO_UNKNOWN));
    }

    protected void executeSearch(HttpServletRequest req, SavedSearch srch, Query queryObj, User user, int startsWith)
        throws SQLException, AlraNoException, DAOException
    {
        putSearchAliasesIntoRequest(req);
        int maxRows = maxRows(queryObj);
        // The begin index is set on the query before it runs, so the result starts at row
        // startsWith.
        queryObj.setBeginIndex(startsWith);
        QueryResult result = SearchAPIHelper.getInstance().executeSearch(queryObj);

        HttpSession session = req.getSession();

        req.setAttribute("searchData", new SearchData(result, maxRows, startsWith));
        session.setAttribute("queryObject", queryObj);
        session.setAttribute("savedSearch", srch);
        // With no saved search, -1 is stored as the search id.
        session.setAttribute("searchId", srch != null ? Long.valueOf(srch.getSearchID()) : Long.valueOf(-1));
        session.setAttribute("startsWith", Integer.valueOf(startsWith));
    }

    public int maxRows(Query queryObj)
    {
        // 20 is the page size when queryObj is null or getMaxRows throws; the exception is only
        // logged.
        int maxRows = 20;

        if (queryObj != null)
        {
            try { maxRows = queryObj.getMaxRows();}
            catch(Exception ex) { log.error("Could not get maxRows.", ex); }
        }
        return maxRows;
    }

}
