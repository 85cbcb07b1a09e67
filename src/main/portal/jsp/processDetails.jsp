<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Process instance</title></head>
<body>
<h1>Process instance</h1>
<%
    String context = request.getContextPath();
    Object bpdInstanceId = request.getAttribute("bpdInstanceId");
    com.alvilin.psapi.data.BPD bpd = (com.alvilin.psapi.data.BPD) request.getAttribute("bpd");
    com.alvilin.psapi.data.BPDInstance bpdInstance = (com.alvilin.psapi.data.BPDInstance) request.getAttribute("bpdInstance");
    java.util.List<com.alvilin.psapi.data.Task> tasks = (java.util.List<com.alvilin.psapi.data.Task>) request.getAttribute("tasks");
    java.util.List<com.alvilin.psapi.data.Task> specialTasks = (java.util.List<com.alvilin.psapi.data.Task>) request.getAttribute("specialTasks");
    java.util.List<com.alvilin.data.DocumentShell> docs = (java.util.List<com.alvilin.data.DocumentShell>) request.getAttribute("docs");
    java.util.Map<Long, com.alvilin.psapi.data.User> userMap = (java.util.Map<Long, com.alvilin.psapi.data.User>) request.getAttribute("userMap");
    java.util.Map<Long, com.alvilin.psapi.data.Group> groupMap = (java.util.Map<Long, com.alvilin.psapi.data.Group>) request.getAttribute("groupMap");
%>
<% if (bpdInstance != null) { %>
<table border="1">
  <tr><th>Process</th><td><%= bpd == null ? "" : esc(bpd.getName()) %></td></tr>
  <tr><th>Instance</th><td><%= esc(bpdInstance.getName()) %></td></tr>
  <tr><th>Status</th><td><%= esc(bpdInstance.getStatusName()) %></td></tr>
  <tr><th>Created</th><td><%= esc(bpdInstance.getCreateDate()) %></td></tr>
  <tr><th>Due</th><td><%= esc(bpdInstance.getDueDate()) %></td></tr>
</table>
<form method="post" action="<%= context %>/suspendInstance.do"><input type="hidden" name="id" value="<%= esc(bpdInstanceId) %>"/> <input type="submit" value="Suspend"/></form>
<form method="post" action="<%= context %>/resumeInstance.do"><input type="hidden" name="id" value="<%= esc(bpdInstanceId) %>"/> <input type="submit" value="Resume"/></form>
<form method="post" action="<%= context %>/abortInstance.do"><input type="hidden" name="id" value="<%= esc(bpdInstanceId) %>"/> <input type="submit" value="Abort"/></form>
<form method="post" action="<%= context %>/changeInstanceDueDate.do"><input type="hidden" name="id" value="<%= esc(bpdInstanceId) %>"/>
  Due (milliseconds since 1970 UTC) <input type="text" name="due" value="<%= bpdInstance.getDueDate() == null ? "" : String.valueOf(bpdInstance.getDueDate().getTime()) %>"/>
  <input type="submit" value="Change due date"/></form>
<% } %>
<h2>Tasks</h2>
<table border="1">
  <tr><th>Subject</th><th>Status</th><th>Priority</th><th>Due</th><th>Owner</th><th>Group</th></tr>
<% for (com.alvilin.psapi.data.Task task : tasks) {
       com.alvilin.psapi.data.User owner = userMap.get(task.getUserID());
       com.alvilin.psapi.data.Group group = groupMap.get(task.getGroupID()); %>
  <tr><td><a href="<%= context %>/getTaskDetails.do?taskId=<%= task.getTaskID() %>&amp;bpdInstanceId=<%= esc(bpdInstanceId) %>"><%= esc(task.getSubject()) %></a></td>
    <td><%= esc(task.getStatusCodeName()) %></td><td><%= esc(task.getPriorityName()) %></td><td><%= esc(task.getDueDate()) %></td>
    <td><%= owner == null ? "" : esc(owner.getUserName()) %></td><td><%= group == null ? "" : esc(group.getDisplayName()) %></td></tr>
<% } %>
</table>
<h2>Comments</h2>
<table border="1">
  <tr><th>From</th><th>Received</th><th>Subject</th><th>Comment</th></tr>
<% for (com.alvilin.psapi.data.Task comment : specialTasks) {
       com.alvilin.psapi.data.User sender = userMap.get(comment.getRcvdFrom()); %>
  <tr><td><%= sender == null ? "" : esc(sender.getUserName()) %></td><td><%= esc(comment.getRcvdDateTime()) %></td>
    <td><a href="<%= context %>/viewComment.do?taskId=<%= comment.getTaskID() %>&amp;bpdInstanceId=<%= esc(bpdInstanceId) %>"><%= esc(comment.getSubject()) %></a></td>
    <td><%= esc(comment.getNarrative()) %></td></tr>
<% } %>
</table>
<form method="post" action="<%= context %>/addComment.do">
  <input type="hidden" name="bpdInstanceId" value="<%= esc(bpdInstanceId) %>"/>
  <textarea name="comment"></textarea> <input type="submit" value="Add comment"/>
</form>
<h2>Documents</h2>
<table border="1">
  <tr><th>Name</th><th>Version</th><th>Author</th><th>Added</th><th></th></tr>
<% for (com.alvilin.data.DocumentShell doc : docs) { %>
  <tr><td><a href="<%= context %>/downloadDocument.do?docId=<%= doc.getDocID() %>"><%= esc(doc.getDocName()) %></a></td>
    <td><a href="<%= context %>/viewDocumentVersions.do?bpdInstanceId=<%= esc(bpdInstanceId) %>&amp;parentId=<%= doc.getParentID() %>"><%= doc.getVersion() %></a></td>
    <td><%= doc.getAuthor() == null ? "" : esc(doc.getAuthor().getUsername()) %></td><td><%= esc(doc.getAuthoredDTG()) %></td>
    <td><a href="<%= context %>/addDocumentVersionPrepare.do?bpdInstanceId=<%= esc(bpdInstanceId) %>&amp;parentId=<%= doc.getParentID() %>">New version</a></td></tr>
<% } %>
</table>
<p><a href="<%= context %>/viewProcessInstanceDiagram.do?bpdInstanceId=<%= esc(bpdInstanceId) %>">Diagram</a></p>
<p><a href="<%= context %>/addDocumentPrepare.do?bpdInstanceId=<%= esc(bpdInstanceId) %>">Add document</a></p>
<%= nav(request) %>
</body>
</html>
