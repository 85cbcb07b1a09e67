<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Process instance</title></head>
<body>
<h1>Process instance</h1>
<table border="1">
  <tr><th>bpdInstanceId</th><td><%= show(request.getAttribute("bpdInstanceId")) %></td></tr>
  <tr><th>bpd</th><td><%= show(request.getAttribute("bpd")) %></td></tr>
  <tr><th>bpdInstance</th><td><%= show(request.getAttribute("bpdInstance")) %></td></tr>
  <tr><th>tasks</th><td><%= show(request.getAttribute("tasks")) %></td></tr>
  <tr><th>specialTasks</th><td><%= show(request.getAttribute("specialTasks")) %></td></tr>
  <tr><th>docs</th><td><%= show(request.getAttribute("docs")) %></td></tr>
  <tr><th>userMap</th><td><%= show(request.getAttribute("userMap")) %></td></tr>
  <tr><th>groupMap</th><td><%= show(request.getAttribute("groupMap")) %></td></tr>
</table>
<form method="post" action="<%= request.getContextPath() %>/addComment.do">
  <input type="hidden" name="bpdInstanceId" value="<%= esc(request.getAttribute("bpdInstanceId")) %>"/>
  <textarea name="comment"></textarea> <input type="submit" value="Add comment"/>
</form>
<p><a href="<%= request.getContextPath() %>/viewProcessInstanceDiagram.do?bpdInstanceId=<%= esc(request.getAttribute("bpdInstanceId")) %>">Diagram</a></p>
<p><a href="<%= request.getContextPath() %>/addDocumentPrepare.do?bpdInstanceId=<%= esc(request.getAttribute("bpdInstanceId")) %>">Add document</a></p>
<p><a href="<%= request.getContextPath() %>/getSavedSearch.do">Inbox</a></p>
</body>
</html>
