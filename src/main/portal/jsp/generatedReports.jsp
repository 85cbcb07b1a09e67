<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Reports</title></head>
<body>
<h1>Reports</h1>
<%
    String context = request.getContextPath();
    com.alvilin.portal.form.ViewGeneratedReportsForm form =
        (com.alvilin.portal.form.ViewGeneratedReportsForm) request.getAttribute("ViewGeneratedReports");
    // the report just generated (GenerateReportAction) or the one chosen from the list
    String reportId = (String) request.getAttribute("reportId");
    if (reportId == null && form != null)
        reportId = form.getReportId();
%>
<% if (form != null) { %>
<table border="1">
  <tr><th>Report</th><th>Description</th><th>Changed</th></tr>
<% for (com.alvilin.portal.report.ReportTO report : form.getReportList()) { %>
  <tr><td><a href="<%= context %>/viewGeneratedReports.do?reportId=<%= esc(java.net.URLEncoder.encode(report.getId(), "UTF-8")) %>"><%= esc(report.getName()) %></a></td>
    <td><%= esc(report.getDescription()) %></td><td><%= esc(report.getLastModified()) %></td></tr>
<% } %>
</table>
<% if (reportId != null && reportId.length() > 0) { %>
<h2><%= esc(form.getReportName()) %></h2>
<p><img alt="<%= esc(form.getReportName()) %>" src="<%= context %>/adHocReportChart?reportId=<%= esc(java.net.URLEncoder.encode(reportId, "UTF-8")) %>"/></p>
<% if (form.getReportPageUrl() != null) { %>
<p><a href="<%= context %>/<%= esc(form.getReportPageUrl()) %>">Open the report</a></p>
<% } %>
<% if (form.isUserInAuthorsRole()) { %>
<form method="post" action="<%= context %>/viewGeneratedReports.do">
  <input type="hidden" name="reportId" value="<%= esc(reportId) %>"/>
  <input type="submit" name="action" value="Delete"/>
</form>
<% } %>
<% } %>
<% if (form.isUserInAuthorsRole()) { %>
<p><a href="<%= context %>/viewAdHocReportWizard.do">New report</a></p>
<% } %>
<% } %>
<%= nav(request) %>
</body>
</html>
