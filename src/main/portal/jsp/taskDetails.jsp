<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Task</title></head>
<body>
<h1>Task</h1>
<%
    com.alvilin.psapi.data.Task task = (com.alvilin.psapi.data.Task) request.getAttribute("task");
    com.alvilin.psapi.data.BPD bpd = (com.alvilin.psapi.data.BPD) request.getAttribute("bpd");
    com.alvilin.psapi.data.BPDInstance bpdInstance = (com.alvilin.psapi.data.BPDInstance) request.getAttribute("bpdInstance");
%>
<% if (task != null) { %>
<table border="1">
  <tr><th>Subject</th><td><%= esc(task.getSubject()) %></td></tr>
  <tr><th>Status</th><td><%= esc(task.getStatusCodeName()) %></td></tr>
  <tr><th>Priority</th><td><%= esc(task.getPriorityName()) %></td></tr>
  <tr><th>Due</th><td><%= esc(task.getDueDate()) %></td></tr>
  <tr><th>Received</th><td><%= esc(task.getRcvdDateTime()) %></td></tr>
  <tr><th>Owner</th><td><%= esc(task.getTaskUserName()) %></td></tr>
  <tr><th>Activity</th><td><%= esc(task.getActivityName()) %></td></tr>
  <tr><th>Narrative</th><td><%= esc(task.getNarrative()) %></td></tr>
</table>
<% } %>
<% if (bpdInstance != null) { %>
<h2>Process instance</h2>
<table border="1">
  <tr><th>Process</th><td><%= bpd == null ? "" : esc(bpd.getName()) %></td></tr>
  <tr><th>Instance</th><td><a href="<%= request.getContextPath() %>/getProcessDetails.do?bpdInstanceId=<%= bpdInstance.getBpdInstanceID() %>"><%= esc(bpdInstance.getName()) %></a></td></tr>
  <tr><th>Status</th><td><%= esc(bpdInstance.getStatusName()) %></td></tr>
  <tr><th>Due</th><td><%= esc(bpdInstance.getDueDate()) %></td></tr>
</table>
<% } %>
<%= nav(request) %>
</body>
</html>
