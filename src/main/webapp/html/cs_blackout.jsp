<%@ include file="cs_common.jspf" %><%@ page import="com.alvilin.client.persistence.UnderCoverAgentBlackout, com.alvilin.client.persistence.UnderCoverAgentBlackoutFactory, com.alvilin.client.persistence.common.ID" %>
<lsw:PageRequiresRole zRole="tw_admins"/>
<%-- Blackout calendar of the undercover agents (Blackout.Change: zAction add, update or delete, zBlackoutId,
     zRangeType datetime with zDateFrom/zTimeFrom/zDateTo/zTimeTo, or weekly with zWeekdayFrom/zWeekdayTimeFrom/
     zWeekdayTo/zWeekdayTimeTo), posted back here. --%>
<html><head><title>Blackout calendar</title></head><body>
<p><a href="cs_welcome.lsw">Console</a></p>
<h1>Blackout calendar</h1>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<table border="1"><tr><th>Id</th><th>Type</th><th>From</th><th>To</th><th></th></tr>
<% java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm EEE", java.util.Locale.ENGLISH);
   for (UnderCoverAgentBlackout blackout : UnderCoverAgentBlackoutFactory.getInstance().findAll()) {
       String id = ID.toExternalString(blackout.getId()); %>
<tr><td><%= html(id) %></td><td><%= "S".equals(blackout.getDateType()) ? "date/time range" : "weekly" %></td><td><%= format.format(blackout.getFromDatetime()) %></td><td><%= format.format(blackout.getToDatetime()) %></td>
<td><form method="post" action="cs_blackout.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="Blackout"><input type="hidden" name="zActivity" value="Change"><input type="hidden" name="zAction" value="delete"><input type="hidden" name="zBlackoutId" value="<%= html(id) %>"><input type="submit" value="Delete"></form></td></tr>
<% } %>
</table>
<h2>Add or change a period</h2>
<form method="post" action="cs_blackout.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="Blackout"><input type="hidden" name="zActivity" value="Change">
<p>Id (empty for a new period) <input name="zBlackoutId" value="<%= param(request, "zBlackoutId") %>"></p>
<p><label><input type="radio" name="zRangeType" value="datetime" checked> From</label> <input name="zDateFrom" size="10" value="<%= param(request, "zDateFrom") %>"> <input name="zTimeFrom" size="5" value="<%= param(request, "zTimeFrom") %>">
to <input name="zDateTo" size="10" value="<%= param(request, "zDateTo") %>"> <input name="zTimeTo" size="5" value="<%= param(request, "zTimeTo") %>"> (MM/dd/yyyy HH:mm)</p>
<p><label><input type="radio" name="zRangeType" value="weekly"> Every week from</label> <input name="zWeekdayFrom" size="3" value="<%= param(request, "zWeekdayFrom") %>"> <input name="zWeekdayTimeFrom" size="5" value="<%= param(request, "zWeekdayTimeFrom") %>">
to <input name="zWeekdayTo" size="3" value="<%= param(request, "zWeekdayTo") %>"> <input name="zWeekdayTimeTo" size="5" value="<%= param(request, "zWeekdayTimeTo") %>"> (Mon HH:mm)</p>
<button name="zAction" value="add">Add</button> <button name="zAction" value="update">Update</button></form>
</body></html>
