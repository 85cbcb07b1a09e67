/*
 * Builds an RSS 2.0 feed of saved-search results and writes it straight into the servlet response.
 * After the parent action has run, execute reads the query from the session attribute queryObject
 * and the result rows from the request attribute searchData. It turns each row into one feed item
 * whose description lists every query column as a heading and a formatted value, and links the
 * item to a task or process details page. Headings and null or status values come from the
 * ProcessPortal message bundle, dates use the user's date-time format, and every URL is built from
 * the directory of the current request URL.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.utils.MessagesHelper;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.SearchData;
import com.alvilin.utility.rss.Channel;
import com.alvilin.utility.rss.FeedExporter;
import com.alvilin.utility.rss.FeedExporterFactory;
import com.alvilin.utility.rss.Item;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class DisplaySavedSearchRss extends DisplaySavedSearch {

    private static final String CHANNEL_NAME = "Alrano Portal";

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // add the rss channel to the response and return a null forward
        super.execute(mapping, form, request, response);
        DynaActionForm dynaForm = (DynaActionForm) form;

        String search = dynaForm.getString("search");
        String startsWith = dynaForm.getString("startsWith");
        // MessageFormat fills {0} and {1} with the form's search and startsWith strings as they
        // are; for example, search=open and startsWith=A give a URL ending
        // getSavedSearch.do?search=open&startsWith=A.
        String url =
                getRootRequesteURL(request)
                        + "/getSavedSearch.do?search={0}&startsWith={1}";
        url = MessageFormat.format(url, search, startsWith);
        Channel channel =
                new Channel(CHANNEL_NAME, "Alrano Process Instances",
                        new URL(url));

        // Neither attribute is checked for null, so both must be set before this point: the query
        // in the session and the results in the request.
        Query queryObject =
                (Query) request.getSession().getAttribute("queryObject");
        SearchData searchData =
                (SearchData) request.getAttribute("searchData");
        // Computed once for the whole feed; it is -1 when no column is named instanceStatus, and
        // -1 never equals the 1-based position counted below, so then no cell gets status
        // translation.
        int instanceStatusColumnRowNumber = getStatusColumnIndex(queryObject);

        for (Iterator rows = searchData.getResults().iterator();
                rows.hasNext(); ) {
            Map row = (Map) rows.next();
            // A null instanceId sends the link to task details instead of process details (see
            // getDrillDownHref).
            Object instanceId = row.get("instanceId");
            Object taskId = row.get("taskId");
            String drillDownHref =
                    getRootRequesteURL(request)
                            + "/"
                            + getDrillDownHref(queryObject,
                                    instanceId,
                                    taskId);
            // Gets one "heading: value<br />" entry per query column, in the order columnIterator
            // returns them.
            StringBuffer description = new StringBuffer();
            // column position within the current row, 1-based like getStatusColumnIndex
            int rowNumber = 1;
            for (ListIterator columns = queryObject.columnIterator();
                    columns.hasNext(); ) {

                Query.Column column = (Query.Column) columns.next();
                // Cells are looked up by the column's search result key, not by its name.
                Object value = row.get(column.getSearchResultKey());
                value =
                        getValue(request, value, instanceStatusColumnRowNumber
                                == rowNumber);
                // The value is HTML-escaped so that characters such as < or & in the data show as
                // text within the br-separated description.
                description.append(getColumnName(request, column)).
                        append(": ").append(escapeHtml(String.valueOf(value))).append("<br />");
                rowNumber++;
            }
            // For rows without an instance the title reads "Process Instance: null".
            Item item =
                    new Item("Process Instance: " + instanceId,
                            description.toString(),
                            new URL(drillDownHref));

            // Every item gets the time of this request as its publication date, not a time taken
            // from the row.
            item.setPubDate(new Timestamp(System.currentTimeMillis()));
            channel.addItem(item);

        }
        // Set before getWriter is called, because the content type and any charset only take
        // effect if set before the writer is obtained.
        response.setContentType("application/rss+xml");
        FeedExporter exporter =
                FeedExporterFactory.getInstance().createExporter(
                        FeedExporterFactory.RSS_2_0);
        exporter.setOutput(response.getWriter());
        exporter.write(channel);
        // With a null forward Struts does no forwarding, since the feed has already been written
        // to the response.
        return null;
    }

    /**
     * Checks run in order: null becomes the localized null-value text, even in the status column;
     * a status cell becomes the message keyed InstanceStatus.DisplayName plus the value, so Active
     * looks up InstanceStatus.DisplayName.Active; a BigDecimal uses toString; a Date uses the
     * user's date-time format; anything else is returned unchanged.
     */
    private Object getValue(HttpServletRequest request, Object value,
            boolean isStatusColumn) throws ParseException {
        if (value == null) {
            value =
                    MessagesHelper.
                            getMessage(
                                    request.getSession().getServletContext(),
                                    request,
                                    "advancedSearchResults.SearchResults.nullValue",
                                    "ProcessPortal");
        }
        else if (isStatusColumn && value != null) {
            value =
                    MessagesHelper.
                            getMessage(
                                    request.getSession().getServletContext(),
                                    request,
                                    "InstanceStatus.DisplayName." + value,
                                    "ProcessPortal");
        }
        else if (value instanceof BigDecimal) {
            value = value.toString();
        }
        else if (value instanceof Date) {
            value =
                    MessagesHelper.
                            getDateTimeFormat(request.getSession().
                                    getServletContext(),
                                    request).
                            format(value);
        }

        return value;
    }

    /**
     * Replaces the five characters <, >, &, " and ' with entities and copies every other
     * character; for example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. s must not be null.
     */
    private static String escapeHtml(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Cuts the request URL at its last slash, which drops the final path segment and the slash
     * itself; getRequestURL has no query string. For example, a URL ending /portal/feed.do yields
     * one ending /portal.
     */
    private String getRootRequesteURL(HttpServletRequest request) {
        StringBuffer url = request.getRequestURL();
        return url.substring(0, url.lastIndexOf("/"));
    }

    /**
     * Rows with no instance link to task details; otherwise the link goes to process details, with
     * the task id added only when the query is not organized by instance.
     */
    private String getDrillDownHref(Query queryObject, Object instanceId,
            Object taskId) {
        if (instanceId == null) { // This test is used to see if result is
            // ADHOC
            return "getTaskDetails.do?taskId=" + taskId;
        }
        else if (!queryObject.isOrganizedByInstance()) {
            return "getProcessDetails.do?bpdInstanceId=" + instanceId
                    + "&taskId=" + taskId;
        }
        else {
            return "getProcessDetails.do?bpdInstanceId=" + instanceId;
        }
    }

    /**
     * Returns the 1-based position of the column named instanceStatus, or -1 if there is none;
     * because the loop does not stop early, the last match wins. It counts in the same
     * columnIterator order that execute uses, so the two counters line up.
     */
    private int getStatusColumnIndex(Query queryObject) {
        int rowNumber = 1;
        int instanceStatusColumnRowNumber = -1;
        for (ListIterator columns = queryObject.columnIterator();
                columns.hasNext(); ) {
            Query.Column column = (Query.Column) columns.next();
            String columnDisplayName = column.getName();
            if (columnDisplayName.equals("instanceStatus")) {
                instanceStatusColumnRowNumber = rowNumber;
            }
            rowNumber++;
        }
        return instanceStatusColumnRowNumber;
    }

    /**
     * A business-data column is headed by its display name, computed with the session date format;
     * any other column uses the ProcessPortal message Column.DisplayName plus its name. For
     * example, instanceName looks up Column.DisplayName.instanceName. The first-sort and
     * second-sort branches give the same result as the final if/else.
     */
    private String getColumnName(HttpServletRequest request, Query.Column column) {
        String columnDisplayName = column.getName();
        // This attribute may be absent, and df is passed on to DisplayParams as it is.
        DateFormat df =
                (DateFormat) request.getSession().
                        getAttribute("com.alvilin.SESSION_DATEFORMAT_KEY");
        Query.DisplayParams displayParams =
                new Query.DisplayParams(df);
        if (column.isBusinessData()) {
            columnDisplayName =
                    ((Query.BusinessDataColumn) column).
                            getDisplayName(displayParams);
        }
        if (column.isFirstSortColumn()) {
            if (column.isBusinessData()) {
                return columnDisplayName;
            }
            else {
                return MessagesHelper.
                        getMessage(request.
                                getSession().
                                getServletContext(),
                                request,
                                "Column.DisplayName." + column.
                                        getName(), "ProcessPortal");
            }
        }
        else if (column.isSecondSortColumn()) {
            if (column.isBusinessData()) {
                return columnDisplayName;
            }
            else {
                return MessagesHelper.
                        getMessage(request.getSession().getServletContext(),
                                request,
                                "Column.DisplayName." + column.getName(),
                                "ProcessPortal");
            }
        }
        else if (column.isBusinessData()) {
            return columnDisplayName;
        }
        else {
            return MessagesHelper.
                    getMessage(request.getSession().getServletContext(),
                            request,
                            "Column.DisplayName." + column.getName(),
                            "ProcessPortal");
        }
    }
}
