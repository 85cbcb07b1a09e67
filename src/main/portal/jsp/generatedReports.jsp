<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Reports</title></head>
<body>
<h1>Reports</h1>
<%
    com.alvilin.portal.form.ViewGeneratedReportsForm form =
        (com.alvilin.portal.form.ViewGeneratedReportsForm) request.getAttribute("ViewGeneratedReports");
%>
<% if (form != null) { %>
<p>Selected: <%= esc(form.getReportName()) %></p>
<%= show(form.getReportList()) %>
<% } %>
<p><a href="<%= request.getContextPath() %>/getSavedSearch.do">Inbox</a></p>
</body>
</html>
