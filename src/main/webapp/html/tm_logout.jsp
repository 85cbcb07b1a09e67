<%@ include file="cs_common.jspf" %>
<%-- Session.Logout (posted here by the console and TWHttpClient.logout) comes back to this page, which ends the
     session. --%>
<% session.invalidate(); %>
<html><head><title>Logged out</title></head><body>
<h1>Logged out</h1>
<p><a href="<%= request.getContextPath() %>/login.jsp">Log in</a></p>
</body></html>
