<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Form log-in of the container (j_security_check). --%>
<html>
<head><title>Log in</title></head>
<body>
<h1>Log in</h1>
<% if (request.getParameter("error") != null) { %><p>The user name or password is not valid.</p><% } %>
<form method="post" action="<%= request.getContextPath() %>/j_security_check">
  <p>User name <input type="text" name="j_username"/></p>
  <p>Password <input type="password" name="j_password"/></p>
  <p><input type="submit" value="Log in"/></p>
</form>
</body>
</html>
