<%@ include file="cs_common.jspf" %>
<lsw:PageRequiresRole zRole="tw_admins"/>
<%-- Assume users (User.Assume): who may act as you (grants: zAdd/zUpdate with zUser and the dates, zDelete with
     zDeleteId) and whose persona you take (zAssume with zAssumeName, zUnassume). Posted back here; the dates
     are read with this page's validators (cs_assume_users.xml). --%>
<html><head><title>Assume users</title></head><body>
<p><a href="cs_welcome.lsw">Console</a></p>
<h1>Assume users</h1>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<lsw:AssumeUser><p>You are <lsw:UserName/>.</p></lsw:AssumeUser>
<lsw:HasAssumed><lsw:True><p>You act as another user.</p></lsw:True></lsw:HasAssumed>

<h2>Users who may act as you</h2>
<table border="1"><tr><th>User</th><th>From</th><th>To</th><th></th></tr>
<lsw:GrantAccessUserList><tr><td><lsw:UserName/></td><td><lsw:AssumeUserDate zDateType="from"/></td><td><lsw:AssumeUserDate zDateType="to"/></td>
<td><form method="post" action="cs_assume_users.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="User"><input type="hidden" name="zActivity" value="Assume"><input type="hidden" name="zDeleteId" value="<lsw:UserId/>"><input type="submit" name="zDelete" value="Delete"></form></td></tr>
</lsw:GrantAccessUserList></table>
<form method="post" action="cs_assume_users.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="User"><input type="hidden" name="zActivity" value="Assume">
User <select name="zUser"><lsw:UserList><option value="<lsw:UserId/>"><lsw:UserName/></option></lsw:UserList></select>
from <input name="zFromDate" size="10" value="<%= param(request, "zFromDate") %>"> <input name="zFromTime" size="5" value="<%= param(request, "zFromTime") %>">
to <input name="zToDate" size="10" value="<%= param(request, "zToDate") %>"> <input name="zToTime" size="5" value="<%= param(request, "zToTime") %>"> (MM/dd/yyyy HH:mm)
<input type="submit" name="zAdd" value="Grant"></form>

<h2>Users you may act as</h2>
<ul><lsw:AssumeUserList><li><lsw:UserName/> (<lsw:AssumeUserDate zDateType="from"/> - <lsw:AssumeUserDate zDateType="to"/>)</li>
</lsw:AssumeUserList></ul>
<form method="post" action="cs_assume_users.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="User"><input type="hidden" name="zActivity" value="Assume">
User name <input name="zAssumeName"> <input type="submit" name="zAssume" value="Act as"></form>
<form method="post" action="cs_assume_users.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="User"><input type="hidden" name="zActivity" value="Assume"><input type="submit" name="zUnassume" value="Act as yourself again"></form>
</body></html>
