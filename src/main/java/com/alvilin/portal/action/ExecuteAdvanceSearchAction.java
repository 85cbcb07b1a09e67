/*
 * Runs an advanced process search, building it from form fields and request parameters, or reruns
 * the query saved in the session when the form's conditionCount is empty, as in paging. A new
 * query takes its result columns from the pipe-separated itemResultColumns field and its
 * constraints from numbered condition parameters. Sort order, organization and row limit also come
 * from the form. If validate returns errors, the query is still stored in the session, an empty
 * result is shown and each error becomes a global Struts message; otherwise executeSearch runs the
 * query for the session user. Both paths forward to SUCCESS.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.struts.SearchAction;
import com.alvilin.portal.utils.MessagesHelper;
import com.alvilin.portal.utils.SessionHelper;
import com.alvilin.psapi.data.BusinessDataType;
import com.alvilin.psapi.data.BusinessDataUtil;
import com.alvilin.psapi.data.ColumnAlias;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.QueryResult;
import com.alvilin.psapi.data.SearchData;
import com.alvilin.psapi.data.User;
import com.alvilin.utility.ThunderdomeMarker;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;

/**
 * This action executes an advance search and forwards to display of search data
 * results
 */

public class ExecuteAdvanceSearchAction extends SearchAction {

    private static final Logger log =
            Logger.getLogger(ExecuteAdvanceSearchAction.class);
    private static final String PIPE = "|";
    private static final String CONDITION = "condition";
    private static final String COLUMN = "column";
    private static final String OPERATOR = "operator";
    private static final String VALUE = "value";

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest req, HttpServletResponse resp) throws Exception {

        putSearchAliasesIntoRequest(req);
        DynaActionForm form = (DynaActionForm) actionForm;
        Query queryObj = null;
        String conditionCount = form.getString("conditionCount");

        // An empty count means the request carried no condition fields; if the session also has no
        // query, a new one is built with zero conditions.
        if ("".equals(conditionCount)) {
            // assume it is paging, so try query object from session
            Query savedQueryObj =
                    (Query) req.getSession().getAttribute("queryObject");

            if (savedQueryObj != null) {
                queryObj = savedQueryObj;
            }
        }
        if (queryObj == null) { // no existing query object in session

            queryObj = createQuery(form, req);
        }

        List validationErrors = queryObj.validate();
        if (validationErrors != null && !validationErrors.isEmpty()) {

            // The rejected query still replaces the session's queryObject, and an empty result
            // takes the place of searchData.
            req.getSession().setAttribute("queryObject", queryObj);
            req.setAttribute("searchData", createEmptySearchData());

            // Saving error messages:
            // iterate through exceptions adding them as action errors:
            ActionMessages errors = getErrors(req);
            Iterator iter = validationErrors.iterator();
            while (iter.hasNext()) {
                Exception e = (Exception) iter.next();
                // With false as the second argument, Struts treats the exception message as
                // literal text rather than as a resource key.
                errors.add(ActionMessages.GLOBAL_MESSAGE,
                        new ActionMessage(e.getMessage(), false));
            }
            saveErrors(req, errors);
        }
        else {
            SessionHelper helper = new SessionHelper(req.getSession());
            User user = helper.getUser(); // get user for search query fetch
            executeSearch(req, queryObj, user);
        }
        return mapping.findForward("SUCCESS");
    }

    private SearchData createEmptySearchData() {
        // Holds a zero count and an empty row list, with maxRows(null) as the row limit.
        return new SearchData(new QueryResult(0, new ArrayList<>()),
                maxRows(null), 0);
    }

    /**
     * Each |-separated token of itemResultColumns must start with Instance:, Task: or BD:, and
     * tokens with any other prefix are skipped. Because the outer split already cuts at |, each
     * remainder holds one column; for example, Instance:instanceName|Task:taskSubject adds
     * instance result instanceName and task result taskSubject.
     */
    private Query createQuery(DynaActionForm form, HttpServletRequest req) {

        Query query = Query.createEmpty();

        try {
            // If the format can't be obtained, the error is logged and the query is built without
            // a user date-time format.
            query.setUserDateTimeFormat(MessagesHelper.
                    getDateTimeFormat(req.getSession().getServletContext(), req));

        }
        catch (ParseException e) {
            log.error("Could not get DateTimeFormat object based on locale.", e);
        }

        String itemColumns = form.getString("itemResultColumns");
        StringTokenizer tokenizer = new StringTokenizer(itemColumns, PIPE);

        while (tokenizer.hasMoreTokens()) {
            String tok = tokenizer.nextToken();
            if (tok.startsWith("Instance:")) {
                tok = tok.substring("Instance:".length());
                addToQuery(query, tok, new QueryAdder() {
                    @Override
                    void addToQuery(Query query, String column) {
                        query.addInstanceResult(column);
                    }
                });
            }
            else if (tok.startsWith("Task:")) {
                tok = tok.substring("Task:".length());
                addToQuery(query, tok, new QueryAdder() {
                    @Override
                    void addToQuery(Query query, String column) {
                        query.addTaskResult(column);
                    }
                });
            }
            else if (tok.startsWith("BD:")) {
                tok = tok.substring("BD:".length());
                addToQuery(query, tok, new QueryAdder() {
                    @Override
                    void addToQuery(Query query, String column) {
                        // we need to add the real aliases if they matter
                        String renamedColumn = req.getParameter(column);
                        String alias =
                                removeBDTypeFromAlias(renamedColumn ==
                                        null ?
                                        column : renamedColumn);
                        query.addBusinessDataResult(column, alias);
                    }
                });
            }
        }

        // A count that isn't a number leaves 0, so no conditions are read.
        int conditionCount = 0;
        String conditionCountAsString = form.getString("conditionCount");
        if (!"".equals(conditionCountAsString)) {
            try {
                conditionCount = Integer.parseInt(conditionCountAsString);
            }
            catch (NumberFormatException e) {
                //do nothing
            }
        }
        // haveRole records whether any condition targets the role column; userIndex keeps the last
        // condition on the user column, which is held back from the loop.
        boolean haveRole = false;
        int userIndex = -1;

        ThunderdomeMarker.todoNeedsIssue("ColumnAlias shouldn't be used with the ProcessSearchAPI");
        String roleColumn = ColumnAlias.ROLE.getQualifiedColumnName();
        String userColumn = ColumnAlias.USER.getQualifiedColumnName();

        for (int i = 0; i < conditionCount; i++) {
            String columnName =
                    getParamValue(req, CONDITION + i + COLUMN);

            // Blank column choices are skipped, but getParamValue throws if the column parameter
            // is missing for any index below the count.
            if (columnName.trim().length() == 0) {
                continue;
            }

            if (roleColumn.equals(columnName)) {
                haveRole = true;
            }

            // A user condition is only remembered here; every other condition, including a role
            // condition, is added right away.
            if (userColumn.equals(columnName)) {
                userIndex = i;
            }
            else {
                String operator =
                        getParamValue(req, CONDITION + i + OPERATOR);
                String value =
                        getParamValue(req, CONDITION + i + VALUE);
                String businessDataAlias =
                        req.getParameter(CONDITION + i + "bdVariableAlias");

                // The general business-data pseudo-column needs a bdVariableAlias parameter and
                // takes its type from that alias; the condition is dropped if the alias is missing
                // or blank.
                if ("BusinessDataGeneral".equals(columnName)) {
                    if (businessDataAlias != null &&
                            businessDataAlias.trim().length() != 0) {
                        query.
                                addBusinessDataConstraint(businessDataAlias,
                                        BusinessDataUtil.
                                                extractBDTypeFromName(businessDataAlias),
                                        operator,
                                        value);
                    }
                } else {
                    query.addConstraint(columnName, operator, value);
                }
            }
        }

        // For example, with condition 0 on the user and 1 on the role, the user condition is never
        // added; with only condition 0 on the user, it is added here, after all the others.
        if (!haveRole && userIndex > -1) {
            String columnName =
                    getParamValue(req,
                            CONDITION + userIndex + COLUMN);
            String operator =
                    getParamValue(req,
                            CONDITION + userIndex + OPERATOR);
            String value =
                    getParamValue(req,
                            CONDITION + userIndex + VALUE);

            query.addConstraint(columnName, operator, value);
        }

        query.setFirstSortColumn(form.getString("primarySort"));
        query.setFirstSortColumnOrder(form.getString("primarySortOrder"));
        query.setSecondSortColumn(form.getString("secondarySort"));
        query.setSecondSortColumnOrder(form.getString("secondarySortOrder"));
        query.setOrganization(form.getString("organization"));

        try {
            // A missing or non-numeric maxRows leaves the query's own limit in place.
            query.setMaxRows(Integer.parseInt(form.getString("maxRows")));
        }
        catch (NumberFormatException nfe) {
            // not a big deal, can just use default value.
        }

        return query;
    }

    /**
     * Strips a trailing @ followed by the JavaScript name of a BusinessDataType, checking types in
     * values() order and removing only the first match; for example, if some type's name is T,
     * amount@T becomes amount. Null stays null, and an alias without such a suffix is returned
     * whole.
     */
    private static String removeBDTypeFromAlias(String alias) {

        if (alias == null) {
            return null;
        }

        BusinessDataType types[] = BusinessDataType.values();
        for (int i = 0; i < types.length; i++) {
            BusinessDataType type = types[i];
            String suffix = "@" + type.getJavaScriptName();
            if (alias.endsWith(suffix)) {
                return alias.substring(0, alias.length() - suffix.length());
            }
        }
        return alias;
    }

    /**
     * Splits the list at | and hands each piece to the adder, which decides what kind of result
     * column it becomes.
     */
    private void addToQuery(Query query, String columnList, QueryAdder adder) {
        StringTokenizer columns = new StringTokenizer(columnList, PIPE);
        while (columns.hasMoreElements()) {
            String column = columns.nextToken();
            adder.addToQuery(query, column);
        }
    }

    /**
     * A missing parameter throws IllegalArgumentException naming it, which aborts the whole
     * search; an empty value is returned as it is.
     */
    private String getParamValue(HttpServletRequest req, String paramName) {
        String paramValue = req.getParameter(paramName);
        if (paramValue == null) {
            throw new IllegalArgumentException(
                    "Unable to find parameter " + paramName + " in request");
        }
        return paramValue;
    }

    /**
     * Lets one splitting loop add instance, task or business-data result columns; the
     * business-data version reads request parameters through createQuery's req.
     */
    private abstract class QueryAdder {

        abstract void addToQuery(Query query, String column);
    }
}
