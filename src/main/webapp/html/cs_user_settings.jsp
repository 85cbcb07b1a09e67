<%@ include file="cs_common.jspf" %><%@ page import="com.alvilin.client.delegate.SecurityDelegateFactory, com.alvilin.client.persistence.UserAttributeDefinition, com.alvilin.client.persistence.common.ID, com.alvilin.client.persistence.common.POType, java.math.BigDecimal, java.util.Map" %>
<lsw:PageRequiresRole zRole="tw_admins"/>
<%-- User settings: the user attributes of a user (UserSetting.Change: zUserId and one zAttrName_<definition id>
     field a definition), posted back here. --%>
<html><head><title>User settings</title></head><body>
<p><a href="cs_welcome.lsw">Console</a></p>
<h1>User settings</h1>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<form method="get" action="cs_user_settings.lsw">User <select name="zUserId"><lsw:UserList><option value="<lsw:UserId/>"><lsw:UserName/></option></lsw:UserList></select> <input type="submit" value="Show"></form>
<% String userId = request.getParameter("zUserId");
   if (userId != null && userId.length() > 0) {
       Map<String, String> values = SecurityDelegateFactory.getInstance().newInstance().getUserAttributes(ID.get(POType.User, new BigDecimal(userId))); %>
<h2>Settings of user <%= html(userId) %></h2>
<form method="post" action="cs_user_settings.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="UserSetting"><input type="hidden" name="zActivity" value="Change"><input type="hidden" name="zUserId" value="<%= html(userId) %>"><input type="hidden" name="zSaveParam" value="zUserId">
<table border="1"><tr><th>Setting</th><th>Value</th></tr>
<% for (UserAttributeDefinition definition : SecurityDelegateFactory.getInstance().newInstance().listUserAttributeDefinitions()) { %>
<tr><td><%= html(definition.getName()) %></td><td><input name="zAttrName_<%= html(ID.toExternalString(definition.getId())) %>" value="<%= html(values.get(definition.getName())) %>"></td></tr>
<% } %>
</table><input type="submit" value="Save"></form>
<% } %>
</body></html>
