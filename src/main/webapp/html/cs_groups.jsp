<%@ include file="cs_common.jspf" %><%@ page import="com.alvilin.client.delegate.InternalGroupsDelegateFactory, com.alvilin.client.persistence.common.ID, com.alvilin.client.persistence.common.POType, java.math.BigDecimal" %>
<lsw:PageRequiresRole zRole="tw_admins"/>
<%-- Groups: Group.Change (name, description, parent) posts back here. A user is put in a group by the
     members form, which this page carries out itself (forceInternalForward keeps the post for it) through
     the internal groups delegate: no request manager adds members. --%>
<html><head><title>Groups</title></head><body>
<p><a href="cs_welcome.lsw">Console</a></p>
<h1>Groups</h1>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<% String groupId = request.getParameter("zGroupId");
   if ("POST".equals(request.getMethod()) && request.getParameter("zMemberUserId") != null && groupId != null) {
       InternalGroupsDelegateFactory.getInstance().newInstance().addUserToInternalGroup(
           ID.get(POType.User, new BigDecimal(request.getParameter("zMemberUserId"))), ID.get(POType.UserGroup, new BigDecimal(groupId))); %>
<p id="message"><b>User added to the group.</b></p>
<% } %>
<table border="1">
<tr><th>Id</th><th>Name, description, parent (Group.Change)</th><th>Members</th></tr>
<lsw:GroupList><tr><td><lsw:GroupId/></td>
<td><form method="post" action="cs_groups.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="Group"><input type="hidden" name="zActivity" value="Change"><input type="hidden" name="zAction" value="add"><input type="hidden" name="zActionToken" value="<lsw:ActionToken/>"><input type="hidden" name="zGroupId" value="<lsw:GroupId/>">
<input name="zName" value="<lsw:GroupName/>"> <input name="zDescription" value="<lsw:GroupDescription/>"> parent id <input name="zParent" size="4" value="<lsw:GroupParentId/>"> <input type="submit" value="Save"></form></td>
<td><a href="cs_groups.lsw?zGroupId=<lsw:GroupId/>">members</a></td></tr>
</lsw:GroupList></table>

<% if (groupId != null) { %>
<h2 id="members">Members of group <%= html(groupId) %></h2>
<ul><lsw:UserList zGroupId="<%= groupId %>"><li><lsw:UserName/></li></lsw:UserList></ul>
<form method="post" action="cs_groups.lsw"><input type="hidden" name="forceInternalForward" value="1"><input type="hidden" name="zGroupId" value="<%= html(groupId) %>">
Add user <select name="zMemberUserId"><lsw:UserList><option value="<lsw:UserId/>"><lsw:UserName/></option></lsw:UserList></select>
<input type="submit" value="Add to group"></form>
<% } %>
</body></html>
