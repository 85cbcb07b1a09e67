<%@ include file="cs_common.jspf" %><%@ page import="com.alvilin.core.Registry, com.alvilin.server.RegistryConstants, java.math.BigDecimal, java.util.List, java.util.Map" %>
<%-- The task manager: your open tasks, each started through the controller (zWorkflowState 1: start the
     process of the task). Where a changed password goes on to (InternalUser.Change) and the window a new task
     without recipients refreshes (tm_new_task, Task.New). --%>
<html><head><title>Task list</title></head><body>
<h1>Task list</h1>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<% BigDecimal uid = (BigDecimal) session.getAttribute("com.alvilin.SESSION_UID_KEY");
   List<Map<String, Object>> tasks = ((org.springframework.jdbc.core.simple.SimpleJdbcTemplate) Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE)).queryForList(
       "SELECT TASK_ID, SUBJECT, RCVD_DATETIME, DUE_DATE FROM LSW_TASK WHERE USER_ID = ? AND CLOSE_DATETIME IS NULL ORDER BY TASK_ID DESC", uid); %>
<table border="1" id="tasks"><tr><th>Id</th><th>Subject</th><th>Received</th><th>Due</th></tr>
<% for (Map<String, Object> task : tasks) { %>
<tr><td><a href="process.lsw?zWorkflowState=1&amp;zTaskId=<%= task.get("TASK_ID") %>"><%= task.get("TASK_ID") %></a></td><td><%= html(task.get("SUBJECT")) %></td><td><%= html(task.get("RCVD_DATETIME")) %></td><td><%= html(task.get("DUE_DATE")) %></td></tr>
<% } %>
</table>
<p><a href="tm_new_task.lsw" target="_blank">New task</a> | <a href="<lsw:PortalPrefix/>/getSavedSearch.do">Inbox</a> | <a href="tm_pw_expired.lsw">Change password</a></p>
</body></html>
