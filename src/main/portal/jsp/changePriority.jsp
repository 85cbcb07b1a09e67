<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Change priority</title></head>
<body>
<h1>Change priority</h1>
<table border="1">
  <tr><th>priorities</th><td><%= show(request.getAttribute("priorities")) %></td></tr>
</table>
<%= nav(request) %>
</body>
</html>
