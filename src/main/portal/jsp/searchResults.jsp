<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Search results</title></head>
<body>
<h1>Search results</h1>
<%
    com.alvilin.psapi.data.SearchData data = (com.alvilin.psapi.data.SearchData) request.getAttribute("searchData");
%>
<% com.alvilin.psapi.data.SavedSearch savedSearch = (com.alvilin.psapi.data.SavedSearch) session.getAttribute("savedSearch"); %>
<p>Saved search: <%= savedSearch == null ? "" : esc(savedSearch.getName()) %></p>
<form method="post" action="<%= request.getContextPath() %>/freeTextSearch.do">
  <input type="text" name="searchText"/> <input type="submit" value="Search"/>
</form>
<form method="post" action="<%= request.getContextPath() %>/saveSearch.do">
  <input type="text" name="name"/> <input type="submit" value="Save search"/>
</form>
<% if (data != null) { %>
<p><%= data.getCount() %> found</p>
<% int next = data.getStartsWith() + data.getMaxRows(); %>
<p>Rows <%= data.getStartsWith() + 1 %> to <%= data.getStartsWith() + data.getResults().size() %>
<% if (data.getStartsWith() > 0) { %> <a href="<%= request.getContextPath() %>/getSavedSearch.do?startsWith=<%= Math.max(0, data.getStartsWith() - data.getMaxRows()) %>">Previous</a><% } %>
<% if (next < data.getCount()) { %> <a href="<%= request.getContextPath() %>/getSavedSearch.do?startsWith=<%= next %>">Next</a><% } %></p>
<table border="1">
<% for (java.util.Map<String, Object> row : data.getResults()) { %>
  <tr><% for (java.util.Map.Entry<String, Object> cell : row.entrySet()) { %><td title="<%= esc(cell.getKey()) %>"><%= esc(cell.getValue()) %></td><% } %>
    <td><a href="<%= request.getContextPath() %>/getTaskDetails.do?taskId=<%= esc(row.get("taskId")) %>&amp;bpdInstanceId=<%= esc(row.get("instanceId")) %>">Task</a>
      <% if (row.get("instanceId") != null) { %><a href="<%= request.getContextPath() %>/getProcessDetails.do?bpdInstanceId=<%= esc(row.get("instanceId")) %>">Instance</a><% } %></td></tr>
<% } %>
</table>
<% } %>
<%= nav(request) %>
<p><a href="<%= request.getContextPath() %>/viewGeneratedReports.do">Reports</a></p>
</body>
</html>
