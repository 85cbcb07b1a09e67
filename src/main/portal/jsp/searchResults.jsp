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
<h2>Saved searches</h2>
<table border="1">
<% for (Object o : com.alvilin.portal.helpers.SearchAPIHelper.getInstance().getSavedSearches()) {
       com.alvilin.psapi.data.SavedSearch saved = (com.alvilin.psapi.data.SavedSearch) o; long sid = saved.getSearchID(); %>
  <tr><td><a href="<%= request.getContextPath() %>/getSavedSearch.do?search=<%= sid %>"><%= esc(saved.getName()) %></a></td>
    <td><a href="<%= request.getContextPath() %>/getSavedSearchRss.do?search=<%= sid %>">RSS</a></td>
    <td><form method="post" action="<%= request.getContextPath() %>/shareSearch.do"><input type="hidden" name="searchId" value="<%= sid %>"/> <input type="submit" value="Share"/></form></td>
    <td><form method="post" action="<%= request.getContextPath() %>/deleteSearch.do"><input type="hidden" name="searchId" value="<%= sid %>"/> <input type="submit" value="Delete"/></form></td></tr>
<% } %>
</table>
<h2>Advanced search</h2>
<form method="post" action="<%= request.getContextPath() %>/executeAdvancedSearch.do">
  <input type="hidden" name="conditionCount" value="1"/>
  <p>Organize <select name="organization"><option value="byTask">by task</option><option value="byInstance">by instance</option></select>
    Columns <input type="text" name="itemResultColumns" value="Instance:instanceName|Task:taskSubject|Task:taskPriority|Task:taskDueDate|Task:taskStatus|Task:assignedToUser"/></p>
  <p>Where <input type="text" name="condition0column" value="instanceName"/>
    <select name="condition0operator"><% for (com.alvilin.psapi.data.Query.Operator op : com.alvilin.psapi.data.Query.Operator.values()) { %><option value="<%= op %>"><%= op %></option><% } %></select>
    <input type="text" name="condition0value"/></p>
  <p>Sort by <input type="text" name="primarySort" value="taskDueDate"/> <select name="primarySortOrder"><option value="ASC">ascending</option><option value="DESC">descending</option></select>
    then <input type="text" name="secondarySort"/> <select name="secondarySortOrder"><option value="ASC">ascending</option><option value="DESC">descending</option></select>
    Rows <input type="text" name="maxRows" value="20"/> <input type="submit" value="Search"/></p>
</form>
<% if (data != null) { %>
<p><%= data.getCount() %> found</p>
<% int next = data.getStartsWith() + data.getMaxRows(); %>
<p>Rows <%= data.getStartsWith() + 1 %> to <%= data.getStartsWith() + data.getResults().size() %>
<% if (data.getStartsWith() > 0) { %> <a href="<%= request.getContextPath() %>/getSavedSearch.do?startsWith=<%= Math.max(0, data.getStartsWith() - data.getMaxRows()) %>">Previous</a><% } %>
<% if (next < data.getCount()) { %> <a href="<%= request.getContextPath() %>/getSavedSearch.do?startsWith=<%= next %>">Next</a><% } %></p>
<table border="1">
<% if (!data.getResults().isEmpty()) { %>
  <tr><% for (String key : data.getResults().get(0).keySet()) { %><th><a href="<%= request.getContextPath() %>/sortColumns.do?column=<%= esc(java.net.URLEncoder.encode(key, "UTF-8")) %>"><%= esc(key) %></a></th><% } %><th></th></tr>
<% } %>
<% for (java.util.Map<String, Object> row : data.getResults()) { %>
  <tr><% for (java.util.Map.Entry<String, Object> cell : row.entrySet()) { %><td title="<%= esc(cell.getKey()) %>"><%= esc(cell.getValue()) %></td><% } %>
    <td><a href="<%= request.getContextPath() %>/getTaskDetails.do?taskId=<%= esc(row.get("taskId")) %>&amp;bpdInstanceId=<%= esc(row.get("instanceId")) %>">Task</a>
      <% if (row.get("taskId") != null) { %><a href="<%= request.getContextPath() %>/assignTask.do?id=<%= esc(row.get("taskId")) %>&amp;needToRun=true">Run</a><% } %>
      <% if (row.get("instanceId") != null) { %><a href="<%= request.getContextPath() %>/getProcessDetails.do?bpdInstanceId=<%= esc(row.get("instanceId")) %>">Instance</a><% } %></td></tr>
<% } %>
</table>
<% } %>
<%= nav(request) %>
<p><a href="<%= request.getContextPath() %>/viewGeneratedReports.do">Reports</a></p>
</body>
</html>
