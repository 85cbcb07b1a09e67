<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Report</title></head>
<body>
<h1>Report</h1>
<%-- a report page names itself (displayName); a scoreboard is the favorite it was exposed as --%>
<h2><%= esc(request.getAttribute("displayName")) %><%= request.getAttribute("scoreboard") == null ? "" : esc(((com.alvilin.client.persistence.Favorite) request.getAttribute("scoreboard")).getName()) %></h2>
<%-- The report or scoreboard as the server renders it. --%>
<div><%= request.getAttribute("content") == null ? "" : request.getAttribute("content") %></div>
<%= nav(request) %>
</body>
</html>
