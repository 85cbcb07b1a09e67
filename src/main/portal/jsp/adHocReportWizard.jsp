<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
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
<table border="1">
  <tr><th>bpdCollection</th><td><%= show(request.getAttribute("bpdCollection")) %></td></tr>
  <tr><th>xAxisBindingNodeType</th><td><%= show(request.getAttribute("xAxisBindingNodeType")) %></td></tr>
  <tr><th>xAxisTrackedItems</th><td><%= show(request.getAttribute("xAxisTrackedItems")) %></td></tr>
  <tr><th>yAxisBindingNodeType</th><td><%= show(request.getAttribute("yAxisBindingNodeType")) %></td></tr>
  <tr><th>yAxisTrackedItems</th><td><%= show(request.getAttribute("yAxisTrackedItems")) %></td></tr>
  <tr><th>sortingOrderTypes</th><td><%= show(request.getAttribute("sortingOrderTypes")) %></td></tr>
  <tr><th>functionTypes</th><td><%= show(request.getAttribute("functionTypes")) %></td></tr>
  <tr><th>conversionTypes</th><td><%= show(request.getAttribute("conversionTypes")) %></td></tr>
  <tr><th>rangeTypes</th><td><%= show(request.getAttribute("rangeTypes")) %></td></tr>
  <tr><th>chartTypes</th><td><%= show(request.getAttribute("chartTypes")) %></td></tr>
  <tr><th>businessDataNodeType</th><td><%= show(request.getAttribute("businessDataNodeType")) %></td></tr>
  <tr><th>businessDataItems</th><td><%= show(request.getAttribute("businessDataItems")) %></td></tr>
  <tr><th>businessDataConstraints</th><td><%= show(request.getAttribute("businessDataConstraints")) %></td></tr>
</table>
<p><a href="<%= request.getContextPath() %>/getSavedSearch.do">Inbox</a></p>
</body>
</html>
