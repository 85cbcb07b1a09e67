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
<table border="1">
<% for (java.util.Map<String, Object> row : data.getResults()) { %>
  <tr><% for (java.util.Map.Entry<String, Object> cell : row.entrySet()) { %><td title="<%= esc(cell.getKey()) %>"><%= esc(cell.getValue()) %></td><% } %></tr>
<% } %>
</table>
<% } %>
<p><a href="<%= request.getContextPath() %>/getSavedSearch.do">Inbox</a></p>
</body>
</html>
