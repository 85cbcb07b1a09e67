<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<%!
    /** A select of the list's items, each item its own value. */
    static String select(String name, java.util.List items) {
        StringBuilder sb = new StringBuilder("<select name=\"" + name + "\">");
        for (Object item : items) {
            sb.append("<option value=\"").append(esc(item)).append("\">").append(esc(item)).append("</option>");
        }
        return sb.append("</select>").toString();
    }

    /** A select of the map's labels (keys) and values. */
    static String select(String name, java.util.Map items) {
        StringBuilder sb = new StringBuilder("<select name=\"" + name + "\">");
        for (Object item : items.entrySet()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) item;
            sb.append("<option value=\"").append(esc(entry.getValue())).append("\">").append(esc(entry.getKey())).append("</option>");
        }
        return sb.append("</select>").toString();
    }

    /** A select of the list's labels, each one's index its value; the form's value of that name is selected. */
    static String options(String name, java.util.List labels, org.apache.commons.beanutils.DynaBean form) {
        Object selected = form == null ? null : form.get(name);
        StringBuilder sb = new StringBuilder("<select name=\"" + name + "\">");
        for (int i = 0; i < labels.size(); i++) {
            sb.append("<option value=\"").append(i).append('"').append(String.valueOf(i).equals(selected) ? " selected=\"selected\"" : "")
                .append('>').append(esc(labels.get(i))).append("</option>");
        }
        return sb.append("</select>").toString();
    }
%>
<html>
<head><title>Ad hoc report</title></head>
<body>
<h1>Ad hoc report</h1>
<%
    org.apache.struts.action.ActionMessages errors =
        (org.apache.struts.action.ActionMessages) request.getAttribute(org.apache.struts.Globals.ERROR_KEY);
    org.apache.struts.util.MessageResources resources =
        (org.apache.struts.util.MessageResources) request.getAttribute(org.apache.struts.Globals.MESSAGES_KEY);
    if (errors != null && !errors.isEmpty()) {
%><ul><%
        for (java.util.Iterator it = errors.get(); it.hasNext();) {
            org.apache.struts.action.ActionMessage m = (org.apache.struts.action.ActionMessage) it.next();
            String text = resources == null ? m.getKey()
                : resources.getMessage((java.util.Locale) session.getAttribute(org.apache.struts.Globals.LOCALE_KEY), m.getKey(), m.getValues());
%><li><%= esc(text) %></li><%
        }
%></ul><%
    }
%>
<%
    String context = request.getContextPath();
    org.apache.commons.beanutils.DynaBean form =
        (org.apache.commons.beanutils.DynaBean) request.getAttribute("ViewAdHocReportWizardPage");
    String bpdId = form == null ? null : (String) form.get("bpdId");
%>
<%-- 1: the process (an exposed business data process) and the kinds of data of the axes --%>
<form method="get" action="<%= context %>/viewAdHocReportWizard.do">
  <p>Process <select name="bpdId">
<% for (Object item : (java.util.List) request.getAttribute("bpdCollection")) {
       com.alvilin.client.persistence.Favorite favorite = (com.alvilin.client.persistence.Favorite) item;
       String id = com.alvilin.portal.utils.FavoriteUtils.toPortalId(favorite.getId()); %>
    <option value="<%= esc(id) %>"<%= id.equals(bpdId) ? " selected=\"selected\"" : "" %>><%= esc(favorite.getName()) %></option>
<% } %>
  </select></p>
  <p>X axis data <%= options("xAxisBindingNodeTypeProp", (java.util.List) request.getAttribute("xAxisBindingNodeType"), form) %></p>
  <p>Y axis data <%= options("yAxisBindingNodeTypeProp", (java.util.List) request.getAttribute("yAxisBindingNodeType"), form) %></p>
  <input type="hidden" name="businessDataType" value="-1"/>
  <p><input type="submit" value="Next"/></p>
</form>
<% if (bpdId != null && bpdId.length() > 0) { %>
<%-- 2: the tracked items of the axes, the function, the period, the chart and the report's name --%>
<form method="post" action="<%= context %>/generateReport.do">
  <input type="hidden" name="bpdId" value="<%= esc(bpdId) %>"/>
  <input type="hidden" name="xAxisBindingNodeTypeProp" value="<%= esc(form.get("xAxisBindingNodeTypeProp")) %>"/>
  <input type="hidden" name="yAxisBindingNodeTypeProp" value="<%= esc(form.get("yAxisBindingNodeTypeProp")) %>"/>
  <input type="hidden" name="businessDataType" value="-1"/>
  <p>X axis <%= select("xAxisBindingVar", (java.util.List) request.getAttribute("xAxisTrackedItems")) %>
    sorted <%= select("xAxisSortOrder", (java.util.Map) request.getAttribute("sortingOrderTypes")) %></p>
  <p>Y axis <%= select("yAxisBindingVar", (java.util.List) request.getAttribute("yAxisTrackedItems")) %>
    <%= select("yAxisFunctionType", (java.util.Map) request.getAttribute("functionTypes")) %>
    <%= select("yAxisConversionType", (java.util.Map) request.getAttribute("conversionTypes")) %></p>
  <p>Period <%= options("timeRangeType", (java.util.List) request.getAttribute("rangeTypes"), null) %>
    from <input type="text" name="timeRangeStartDate"/> to <input type="text" name="timeRangeEndDate"/></p>
  <p>Chart <%= options("chartType", new java.util.ArrayList(((java.util.Map) request.getAttribute("chartTypes")).values()), form) %></p>
  <p>Shown to the group <%= select("securityGroup", com.alvilin.portal.report.AdHocReportUtils.getSecurityGroups()) %></p>
  <p>Name <input type="text" name="reportName"/></p>
  <p><input type="submit" value="Generate report"/></p>
</form>
<% } %>
<%= nav(request) %>
</body>
</html>
