<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Error page of ControllerServlet.processError and ExecuteServiceByNameServlet. --%>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<p><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("com.alvilin.error.message"))) %></p>
<pre><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("com.alvilin.error.stackTrace"))) %></pre>
</body>
</html>
