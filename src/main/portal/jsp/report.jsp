<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Report</title></head>
<body>
<h1>Report</h1>
<h2><%= esc(request.getAttribute("displayName")) %><%= esc(request.getAttribute("scoreboard")) %></h2>
<%-- The report or scoreboard as the server renders it. --%>
<div><%= request.getAttribute("content") == null ? "" : request.getAttribute("content") %></div>
<p><a href="<%= request.getContextPath() %>/getSavedSearch.do">Inbox</a></p>
</body>
</html>
