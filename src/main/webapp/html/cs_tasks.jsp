<%@ include file="cs_common.jspf" %><%@ page import="com.alvilin.core.Registry, com.alvilin.server.RegistryConstants, java.math.BigDecimal, java.util.List, java.util.Map" %>
<lsw:PageRequiresRole zRole="tw_admins"/>
<%-- Tasks: the tasks you received or sent, one task (zTaskId) with its attachments, and the forms of Task.Close,
     Task.Delete, File.MaintainAttach (attach a file to the task, remove attachments), Task.DoAttachment (open an
     attachment), Coach.ButtonPress and Task.Cleanup (housekeeping), each posted back here. A new task is sent
     from tm_new_task (Task.New), in its own window. --%>
<html><head><title>Tasks</title></head><body>
<p><a href="cs_welcome.lsw">Console</a></p>
<h1>Tasks</h1>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<% if (request.getParameter("zCleanUp") != null) { %><p id="cleanup"><%= param(request, "zCleanUp") %>: tasks <%= param(request, "zCurTask") %> before, <%= param(request, "zDelTask") %> after; files <%= param(request, "zCurAttach") %> before, <%= param(request, "zDelAttach") %> after.</p><% } %>
<p><a href="tm_new_task.lsw" target="_blank">New task</a></p>
<% BigDecimal uid = (BigDecimal) session.getAttribute("com.alvilin.SESSION_UID_KEY");
   List<Map<String, Object>> tasks = ((org.springframework.jdbc.core.simple.SimpleJdbcTemplate) Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE)).queryForList(
       "SELECT TASK_ID, SUBJECT, STATUS, SENT_DATETIME, CLOSE_DATETIME FROM LSW_TASK WHERE USER_ID = ? OR RCVD_FROM = ? ORDER BY TASK_ID DESC", uid, uid); %>
<table border="1"><tr><th>Id</th><th>Subject</th><th>Status</th><th>Sent</th><th>Closed</th></tr>
<% for (Map<String, Object> task : tasks) { %>
<tr><td><a href="cs_tasks.lsw?zTaskId=<%= task.get("TASK_ID") %>"><%= task.get("TASK_ID") %></a></td><td><%= html(task.get("SUBJECT")) %></td><td><%= html(task.get("STATUS")) %></td><td><%= html(task.get("SENT_DATETIME")) %></td><td><%= html(task.get("CLOSE_DATETIME")) %></td></tr>
<% } %>
</table>
<% String taskId = request.getParameter("zTaskId");
   if (taskId != null && taskId.length() > 0) { %>
<h2 id="task">Task <%= html(taskId) %></h2>
<lsw:Task zTaskId="<%= taskId %>">
<p>Received <lsw:TaskReceivedDate/>. Sent to <lsw:TaskSendTo zLength="-1"/>. Closed <lsw:TaskClosedDate/> by <lsw:TaskClosedBy/>.</p>
<p><lsw:TaskNarrative/></p>
<h3>Attachments</h3>
<form method="post" action="cs_tasks.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="File"><input type="hidden" name="zActivity" value="MaintainAttach"><input type="hidden" name="zTaskId" value="<%= html(taskId) %>"><input type="hidden" name="zSaveParam" value="zTaskId">
<ul id="attachments"><lsw:AttachedList><li><label><input type="checkbox" name="zAttachmentId" value="<lsw:AttachmentId/>"> <a href="cs_tasks.lsw?zPost=1&amp;zObject=Task&amp;zActivity=DoAttachment&amp;zAttachAction=View&amp;zAttachId=<lsw:AttachmentId/>&amp;zAttachFileName=<lsw:AttachmentName/>"><lsw:AttachmentName/></a></label></li>
</lsw:AttachedList></ul>
<input type="submit" name="zDelete" value="Remove"></form>
<form method="post" action="cs_tasks.lsw" enctype="multipart/form-data"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="File"><input type="hidden" name="zActivity" value="MaintainAttach"><input type="hidden" name="zTaskId" value="<%= html(taskId) %>"><input type="hidden" name="zSaveParam" value="zTaskId">
Attach <input type="file" name="zFileData"> <input type="submit" name="zOk" value="Attach"></form>
</lsw:Task>
<h3>History</h3>
<script>function dbAdd(isParent, text, url, level, target, id, icon) { document.write('<div style="margin-left:' + 2 * level + 'em"><a href="' + url + '" target="' + target + '">' + text.replace(/&/g, '&amp;').replace(/</g, '&lt;') + '</a></div>'); }
<lsw:TaskHistoryTree zTaskId="<%= taskId %>"/></script>
<iframe name="history_details" width="600" height="150"></iframe>
<form method="post" action="cs_tasks.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="Task"><input type="hidden" name="zActivity" value="Close"><input type="hidden" name="zTaskId" value="<%= html(taskId) %>"><input type="hidden" name="zSaveParam" value="zTaskId"><input type="submit" value="Close the task"></form>
<form method="post" action="cs_tasks.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="Task"><input type="hidden" name="zActivity" value="Delete"><input type="hidden" name="zTaskId" value="<%= html(taskId) %>"><input type="submit" value="Delete the task"></form>
<form method="post" action="cs_tasks.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="Coach"><input type="hidden" name="zActivity" value="ButtonPress"><input type="hidden" name="zTaskId" value="<%= html(taskId) %>"><input type="hidden" name="zSaveParam" value="zTaskId">
Coach <input name="zCoachId" size="8"> button <input name="zButtonId" size="8"> <input type="submit" value="Press (Coach.ButtonPress)"></form>
<% } %>
<h2>Housekeeping</h2>
<lsw:HKStatistics><p id="housekeeping">Tasks: <lsw:TaskCount/>, files: <lsw:TaskAttachCount/>.</p></lsw:HKStatistics>
<form method="post" action="cs_tasks.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="Task"><input type="hidden" name="zActivity" value="Cleanup">
Delete <select name="zCleanupMode"><option value="1">files no task holds</option><option value="2">deleted tasks</option><option value="3">deleted and sent tasks</option><option value="4">deleted, sent and closed tasks</option></select> (LSW_HOUSE_KEEPING modes 1 to 4) <input type="submit" value="Clean up"></form>
</body></html>
