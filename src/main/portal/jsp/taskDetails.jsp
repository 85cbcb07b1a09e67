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
<% String c = request.getContextPath(); long id = task.getTaskID(); %>
<p><a href="<%= c %>/assignTask.do?id=<%= id %>&amp;needToRun=true">Run</a> <a href="<%= c %>/changePrioritySetup.do?id=<%= id %>">Change priority</a></p>
<form method="post" action="<%= c %>/assignTask.do"><input type="hidden" name="id" value="<%= id %>"/> <input type="submit" value="Claim"/></form>
<form method="post" action="<%= c %>/reassignTask.do"><input type="hidden" name="id" value="<%= id %>"/> <input type="submit" value="Reassign"/></form>
<form method="post" action="<%= c %>/reassignTaskUserRoleExecute.do"><input type="hidden" name="id" value="<%= id %>"/>
  User or role <input type="text" name="userId"/> <input type="submit" value="Reassign to"/></form>
<form method="post" action="<%= c %>/changeTaskDueDate.do"><input type="hidden" name="id" value="<%= id %>"/>
  Due (milliseconds since 1970 UTC) <input type="text" name="due" value="<%= task.getDueDate() == null ? "" : String.valueOf(task.getDueDate().getTime()) %>"/>
  <input type="checkbox" name="force" value="true"/> even if it conflicts <input type="submit" value="Change due date"/></form>
<form method="post" action="<%= c %>/resumeTasks.do"><input type="hidden" name="id" value="<%= id %>"/> <input type="submit" value="Resume"/></form>
<% if (task.getbpdInstanceID() > 0) { %>
<form method="post" action="<%= c %>/addHelpRequest.do"><input type="hidden" name="bpdInstanceId" value="<%= task.getbpdInstanceID() %>"/>
  To (a user, or ROLE:role) <input type="text" name="to"/> <textarea name="helpRequest"></textarea> <input type="submit" value="Ask for help"/></form>
<% } %>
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
