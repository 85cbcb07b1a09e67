<%@ include file="cs_common.jspf" %>
<%-- Where Favorite.Execute sends you when the favorite made a task (zTaskId): the task, and its start through the
     controller (zWorkflowState 1: start the process of the task). --%>
<html><head><title>Start</title></head><body>
<h1>Start</h1>
<% String taskId = request.getParameter("zTaskId"); %>
<p>The favorite created task <%= html(taskId) %>.</p>
<p><a id="start" href="process.lsw?zWorkflowState=1&amp;zTaskId=<%= html(taskId) %>">Start it</a> | <a href="cs_favorites.lsw">Favorites</a></p>
</body></html>
