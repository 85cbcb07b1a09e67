<%@ include file="cs_common.jspf" %>
<%-- A value of an EPV variable (Epv.Manage: zEpvRef, zContext, zEpvVarId, zMode A to add or U with zEpvVarValueId
     to change, zEffDate/zEffTime read with this page's validators (epv_variable_value.xml), zValue, zReason).
     Opened from cs_epv in its own window: on success the request manager reloads cs_epv and closes it; a
     refusal comes back here with its message. --%>
<html><head><title>EPV value</title></head><body>
<h1>EPV value</h1>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<% String valueId = request.getParameter("zEpvVarValueId");
   boolean update = "U".equals(request.getParameter("zMode")) && valueId != null && valueId.length() > 0; %>
<lsw:Epv zEpvRef='<%= request.getParameter("zEpvRef") %>'><lsw:EpvVar ZEpvVarId='<%= request.getParameter("zEpvVarId") %>'>
<p><lsw:EpvName/>: <lsw:EpvVarName/> (now <lsw:EpvVarCurrentValue/>)</p>
<form method="post" action="epv_variable_value.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="Epv"><input type="hidden" name="zActivity" value="Manage">
<input type="hidden" name="zEpvRef" value="<%= param(request, "zEpvRef") %>"><input type="hidden" name="zContext" value="<%= param(request, "zContext") %>"><input type="hidden" name="zEpvVarId" value="<%= param(request, "zEpvVarId") %>"><input type="hidden" name="zMode" value="<%= update ? "U" : "A" %>"><input type="hidden" name="zEpvVarValueId" value="<%= param(request, "zEpvVarValueId") %>">
<% if (update) { %><lsw:EpvVarValue ZEpvVarValueId="<%= valueId %>">
<p>Effective on <input name="zEffDate" size="10" value="<lsw:EpvVarValueEffectiveOn zDateFormat="MM/dd/yyyy"/>"> <input name="zEffTime" size="8" value="<lsw:EpvVarValueEffectiveOn zDateFormat="HH:mm:ss"/>"> (MM/dd/yyyy HH:mm:ss)</p>
<p>Value <input name="zValue" value="<lsw:EpvVarValueValue/>"> Reason <input name="zReason" value="<lsw:EpvVarValueReason/>"></p></lsw:EpvVarValue>
<% } else { %>
<p>Effective on <input name="zEffDate" size="10" value="<%= param(request, "zEffDate") %>"> <input name="zEffTime" size="8" value="<%= param(request, "zEffTime") %>"> (MM/dd/yyyy HH:mm:ss)</p>
<p>Value <input name="zValue" value="<%= param(request, "zValue") %>"> Reason <input name="zReason" value="<%= param(request, "zReason") %>"></p>
<% } %>
<input type="submit" value="Save"></form>
</lsw:EpvVar></lsw:Epv>
</body></html>
