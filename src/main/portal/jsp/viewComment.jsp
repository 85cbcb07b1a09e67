<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Comment</title></head>
<body>
<h1>Comment</h1>
<%
    com.alvilin.psapi.data.Task task = (com.alvilin.psapi.data.Task) request.getAttribute("task");
    com.alvilin.psapi.data.User sender = (com.alvilin.psapi.data.User) request.getAttribute("sender");
    com.alvilin.psapi.data.User recipient = (com.alvilin.psapi.data.User) request.getAttribute("recipient");
%>
<table border="1">
  <tr><th>Subject</th><td><%= esc(task.getSubject()) %></td></tr>
  <tr><th>From</th><td><%= sender == null ? "" : esc(sender.getUserName()) %></td></tr>
  <tr><th>Recipient</th><td><%= recipient == null ? "" : esc(recipient.getUserName()) %></td></tr>
  <tr><th>To</th><td><%= esc(request.getAttribute("to")) %></td></tr>
  <tr><th>Addressed to you</th><td><%= Boolean.TRUE.equals(request.getAttribute("addressedToRecipient")) ? "yes" : "no" %></td></tr>
  <tr><th>Received</th><td><%= esc(task.getRcvdDateTime()) %></td></tr>
  <tr><th>Comment</th><td><%= esc(task.getNarrative()) %></td></tr>
</table>
<p><a href="<%= request.getContextPath() %>/getProcessDetails.do?bpdInstanceId=<%= task.getbpdInstanceID() %>">Instance</a></p>
<%= nav(request) %>
</body>
</html>
