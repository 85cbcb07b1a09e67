<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Assume user</title></head>
<body>
<h1>Assume user</h1>
<table border="1">
  <tr><th>currentAssumed</th><td><%= show(request.getAttribute("currentAssumed")) %></td></tr>
  <tr><th>assumers</th><td><%= show(request.getAttribute("assumers")) %></td></tr>
</table>
<%= nav(request) %>
</body>
</html>
