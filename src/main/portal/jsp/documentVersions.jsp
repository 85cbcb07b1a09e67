<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Document versions</title></head>
<body>
<h1>Document versions</h1>
<table border="1">
  <tr><th>bpd</th><td><%= show(request.getAttribute("bpd")) %></td></tr>
  <tr><th>bpdInstance</th><td><%= show(request.getAttribute("bpdInstance")) %></td></tr>
  <tr><th>docs</th><td><%= show(request.getAttribute("docs")) %></td></tr>
</table>
<p><a href="<%= request.getContextPath() %>/getSavedSearch.do">Inbox</a></p>
</body>
</html>
