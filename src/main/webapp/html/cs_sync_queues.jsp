<%@ include file="cs_common.jspf" %><%@ page import="com.alvilin.client.persistence.SyncQueue, com.alvilin.client.persistence.SyncQueueFactory, com.alvilin.client.persistence.common.ID" %>
<lsw:PageRequiresRole zRole="tw_admins"/>
<%-- Synchronous queues of the undercover agents (SyncQueue.Change: zAction add, update or delete, zQueueId,
     zDescription), posted back here. --%>
<html><head><title>Synchronous queues</title></head><body>
<p><a href="cs_welcome.lsw">Console</a></p>
<h1>Synchronous queues</h1>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<table border="1"><tr><th>Id</th><th>Description</th><th></th></tr>
<% for (SyncQueue queue : SyncQueueFactory.getInstance().findAll()) { String id = ID.getBigDecimal(queue.getId()).toString(); %>
<tr><td><%= id %></td>
<td><form method="post" action="cs_sync_queues.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="SyncQueue"><input type="hidden" name="zActivity" value="Change"><input type="hidden" name="zAction" value="update"><input type="hidden" name="zQueueId" value="<%= id %>"><input name="zDescription" value="<%= html(queue.getDescription()) %>"> <input type="submit" value="Save"></form></td>
<td><form method="post" action="cs_sync_queues.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="SyncQueue"><input type="hidden" name="zActivity" value="Change"><input type="hidden" name="zAction" value="delete"><input type="hidden" name="zQueueId" value="<%= id %>"><input type="hidden" name="zDescription" value="<%= html(queue.getDescription()) %>"><input type="submit" value="Delete"></form></td></tr>
<% } %>
</table>
<form method="post" action="cs_sync_queues.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="SyncQueue"><input type="hidden" name="zActivity" value="Change"><input type="hidden" name="zAction" value="add"><input type="hidden" name="zQueueId" value="">
New queue <input name="zDescription" value="<%= param(request, "zDescription") %>"> <input type="submit" value="Add"></form>
</body></html>
