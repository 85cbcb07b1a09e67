<%@ include file="cs_common.jspf" %><%@ page import="com.alvilin.client.delegate.SecurityProviderDelegateFactory, com.alvilin.client.persistence.ProviderUser, com.alvilin.client.persistence.common.ID" %>
<lsw:PageRequiresRole zRole="tw_admins"/>
<%-- Users: InternalUser.Change (add, update, delete, change own password), UserSetting.Maintain (disable),
     User.Add / User.Update / User.Delete and UserOrg.Sync. Each posts back here (the request managers
     return no page of their own). --%>
<html><head><title>Users</title></head><body>
<p><a href="cs_welcome.lsw">Console</a></p>
<h1>Users</h1>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>

<h2>Users of the server</h2>
<table border="1">
<tr><th>User id</th><th>User name</th><th>Full name</th></tr>
<lsw:UserList><tr><td><lsw:UserId/></td><td><lsw:UserName/></td><td><lsw:UserFullName/></td></tr>
</lsw:UserList></table>

<h2>Internal users</h2>
<table border="1">
<tr><th>Id</th><th>User name</th><th>Full name, password, disabled (InternalUser.Change update)</th><th>Delete</th><th>Disabled (UserSetting.Maintain)</th></tr>
<% for (ProviderUser user : SecurityProviderDelegateFactory.getInstance().newInstance().listProviderUsersWithFilter("")) {
       String id = ID.getBigDecimal(user.getId()).toString();
       String disabled = user.getIsDisabled() ? "checked" : ""; %>
<tr id="user-<%= html(user.getUserName()) %>"><td><%= id %></td><td><%= html(user.getUserName()) %></td>
<td><form method="post" action="cs_users.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="InternalUser"><input type="hidden" name="zActivity" value="Change"><input type="hidden" name="zAction" value="update"><input type="hidden" name="zUserId" value="<%= id %>">
<input name="zFullName" value="<%= html(user.getFullName()) %>">
<input type="password" name="zPassword" value="<%= html(user.getPasswd()) %>"> <input type="password" name="zConfirmPassword" value="<%= html(user.getPasswd()) %>">
<label><input type="checkbox" name="zDisableUser" <%= disabled %>> disabled</label> <input type="submit" value="Update"></form></td>
<td><form method="post" action="cs_users.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="InternalUser"><input type="hidden" name="zActivity" value="Change"><input type="hidden" name="zAction" value="delete"><input type="hidden" name="zUserId" value="<%= id %>"><input type="submit" value="Delete"></form></td>
<td><form method="post" action="cs_users.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="UserSetting"><input type="hidden" name="zActivity" value="Maintain"><input type="hidden" name="zUserId" value="<%= id %>"><input type="hidden" name="zUserName" value="<%= html(user.getUserName()) %>">
<label><input type="checkbox" name="zIsDisabled" <%= disabled %>> disabled</label> <input type="submit" value="Save"></form></td></tr>
<% } %>
</table>

<h2>Add an internal user</h2>
<form method="post" action="cs_users.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="InternalUser"><input type="hidden" name="zActivity" value="Change"><input type="hidden" name="zAction" value="add">
User name <input name="zUserName" value="<%= param(request, "zUserName") %>">
Full name <input name="zFullName" value="<%= param(request, "zFullName") %>">
Password <input type="password" name="zPassword"> Confirm <input type="password" name="zConfirmPassword">
<label><input type="checkbox" name="zDisableUser"> disabled</label>
<input type="submit" value="Add"></form>

<h2>Change your password</h2>
<form method="post" action="cs_users.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="InternalUser"><input type="hidden" name="zActivity" value="Change"><input type="hidden" name="zAction" value="changePW"><input type="hidden" name="zAfterLoginPage" value="cs_users.lsw">
Current <input type="password" name="current_pw"> New <input type="password" name="new_pw"> Confirm <input type="password" name="confirm_new_pw">
<input type="submit" value="Change"></form>

<h2>Synchronize users from the user registry (UserOrg.Sync)</h2>
<form method="post" action="cs_users.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="UserOrg"><input type="hidden" name="zActivity" value="Sync">
User names <input name="zUserName1"> <input name="zUserName2"> <input name="zUserName3">
<input type="submit" name="zUserSync" value="Synchronize these"> <input type="submit" value="Synchronize all"></form>

<h2>User.Add, User.Update, User.Delete</h2>
<p>These request managers read the form into a user record and log it; they store nothing.</p>
<form method="post" action="cs_users.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="User">
User name <input name="zUserName"> Full name <input name="zFullName"> <label><input type="checkbox" name="zDisabled" value="true"> disabled</label>
<button name="zActivity" value="Add">Add</button> <button name="zActivity" value="Update">Update</button></form>
<form method="post" action="cs_users.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="User"><input type="hidden" name="zActivity" value="Delete">
<lsw:UserList><label><input type="checkbox" name="zUserId" value="<lsw:UserId/>"> <lsw:UserName/></label> </lsw:UserList>
<input type="submit" value="Delete"></form>
</body></html>
