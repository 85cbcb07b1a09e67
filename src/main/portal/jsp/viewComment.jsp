<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Comment</title></head>
<body>
<h1>Comment</h1>
<table border="1">
  <tr><th>task</th><td><%= show(request.getAttribute("task")) %></td></tr>
  <tr><th>sender</th><td><%= show(request.getAttribute("sender")) %></td></tr>
  <tr><th>recipient</th><td><%= show(request.getAttribute("recipient")) %></td></tr>
  <tr><th>to</th><td><%= show(request.getAttribute("to")) %></td></tr>
  <tr><th>addressedToRecipient</th><td><%= show(request.getAttribute("addressedToRecipient")) %></td></tr>
</table>
<%= nav(request) %>
</body>
</html>
