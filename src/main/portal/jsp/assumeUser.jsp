<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Assume user</title></head>
<body>
<h1>Assume user</h1>
<% com.alvilin.psapi.data.User current = (com.alvilin.psapi.data.User) request.getAttribute("currentAssumed"); %>
<p>Acting as: <%= current == null ? "" : esc(current.getUserName() != null ? current.getUserName() : current.getFullName()) %></p>
<form method="post" action="<%= request.getContextPath() %>/updateAssumeUser.do">
  <select name="assumedUserId">
<% for (Object o : (java.util.List) request.getAttribute("assumers")) { com.alvilin.psapi.data.User u = (com.alvilin.psapi.data.User) o; %>
    <option value="<%= u.getUserID() %>"><%= esc(u.getUserName()) %></option>
<% } %>
  </select> <input type="submit" value="Assume user"/>
</form>
<%= nav(request) %>
</body>
</html>
