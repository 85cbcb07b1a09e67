<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Task</title></head>
<body>
<h1>Task</h1>
<table border="1">
  <tr><th>task</th><td><%= show(request.getAttribute("task")) %></td></tr>
  <tr><th>bpd</th><td><%= show(request.getAttribute("bpd")) %></td></tr>
  <tr><th>bpdInstance</th><td><%= show(request.getAttribute("bpdInstance")) %></td></tr>
</table>
<p><a href="<%= request.getContextPath() %>/getSavedSearch.do">Inbox</a></p>
</body>
</html>
