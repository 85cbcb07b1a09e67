<%@ include file="cs_common.jspf" %>
<lsw:PageRequiresRole zRole="tw_admins"/>
<%-- Exposed process values: the snapshots, and for the one chosen (zContext) its EPVs, their variables and
     values. A value is added or changed on epv_variable_value (Epv.Manage, in its own window, which reloads this
     one); removing a future value (Epv.Manage with zRemove) comes back here. --%>
<html><head><title>Exposed process values</title></head><body>
<p><a href="cs_welcome.lsw">Console</a></p>
<h1>Exposed process values</h1>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<ul><lsw:SnapshotList><li><a href="cs_epv.lsw?zContext=<lsw:ContextId/>"><lsw:SnapshotName/></a></li>
</lsw:SnapshotList></ul>
<% String context = request.getParameter("zContext");
   if (context != null) { %>
<lsw:EpvList><h2 id="epv-<lsw:EpvRef/>"><lsw:EpvName/></h2>
<p><lsw:EpvDescription/></p>
<table border="1"><tr><th>Variable</th><th>Current value</th><th>Values (effective on, value, reason)</th><th></th></tr>
<lsw:EpvVarList><tr><td><lsw:EpvVarName/></td><td class="current"><lsw:EpvVarCurrentValue/></td>
<td><lsw:EpvVarValueList><lsw:EpvVarValueEffectiveOn zDateFormat="MM/dd/yyyy HH:mm:ss"/>: <lsw:EpvVarValueValue/> (<lsw:EpvVarValueReason/>)
<lsw:EpvVarValueInFuture><lsw:True><a href="epv_variable_value.lsw?zEpvRef=<lsw:EpvRef/>&amp;zContext=<%= html(java.net.URLEncoder.encode(context, "UTF-8")) %>&amp;zEpvVarId=<lsw:EpvVarId/>&amp;zEpvVarValueId=<lsw:EpvVarValueId/>&amp;zMode=U" target="_blank">change</a>
<form method="post" action="cs_epv.lsw" style="display:inline"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="Epv"><input type="hidden" name="zActivity" value="Manage"><input type="hidden" name="zContext" value="<%= html(context) %>"><input type="hidden" name="zEpvRef" value="<lsw:EpvRef/>"><input type="hidden" name="zEpvVarId" value="<lsw:EpvVarId/>"><input type="hidden" name="zEpvVarValueId" value="<lsw:EpvVarValueId/>"><input type="submit" name="zRemove" value="Remove"></form></lsw:True></lsw:EpvVarValueInFuture><br>
</lsw:EpvVarValueList></td>
<td><a href="epv_variable_value.lsw?zEpvRef=<lsw:EpvRef/>&amp;zContext=<%= html(java.net.URLEncoder.encode(context, "UTF-8")) %>&amp;zEpvVarId=<lsw:EpvVarId/>&amp;zMode=A" target="_blank">add a value</a></td></tr>
</lsw:EpvVarList></table>
</lsw:EpvList>
<% } %>
</body></html>
