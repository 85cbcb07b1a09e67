<%@ include file="cs_common.jspf" %><%@ page import="com.alvilin.client.delegate.EventQueueManagerDelegateFactory, com.alvilin.server.core.PageOfResults, com.alvilin.server.queue.EventMgrMessage" %>
<lsw:PageRequiresRole zRole="tw_admins"/>
<%-- The event manager's error queue (EventMgr.UpdateQueue: zActionToken, zMessageId, and zDelete, zReprocess,
     zDeleteAll or zReprocessAll), posted back here with the count processed as zMessage. --%>
<html><head><title>Event manager error queue</title></head><body>
<p><a href="cs_welcome.lsw">Console</a></p>
<h1>Event manager error queue</h1>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<% int pageNumber = request.getParameter("zPageNumber") == null || request.getParameter("zPageNumber").length() == 0 ? 0 : Integer.parseInt(request.getParameter("zPageNumber"));
   int pageSize = request.getParameter("zPageSize") == null || request.getParameter("zPageSize").length() == 0 ? 50 : Integer.parseInt(request.getParameter("zPageSize"));
   PageOfResults messages = EventQueueManagerDelegateFactory.getInstance().newInstance().browseErrorQueue(pageNumber, pageSize); %>
<form method="post" action="cs_em_queue.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="EventMgr"><input type="hidden" name="zActivity" value="UpdateQueue"><input type="hidden" name="zActionToken" value="<lsw:ActionToken/>">
<input type="hidden" name="zPageNumber" value="<%= pageNumber %>"><input type="hidden" name="zPageSize" value="<%= pageSize %>">
<table border="1"><tr><th></th><th>Message id</th><th>Message</th></tr>
<% for (Object result : messages.getResults()) { EventMgrMessage message = (EventMgrMessage) result; %>
<tr><td><input type="checkbox" name="zMessageId" value="<%= html(message.getMessageId()) %>"></td><td><%= html(message.getMessageId()) %></td><td><%= html(message.getMessageData()) %></td></tr>
<% } %>
</table>
<p><%= messages.getResults().size() %> messages on page <%= messages.getActualPageNumber() %>.</p>
<input type="submit" name="zDelete" value="Delete"> <input type="submit" name="zReprocess" value="Reprocess"> <input type="submit" name="zDeleteAll" value="Delete all"> <input type="submit" name="zReprocessAll" value="Reprocess all"></form>
</body></html>
