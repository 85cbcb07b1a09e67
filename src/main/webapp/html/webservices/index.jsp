<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- WebServiceServlet forwards a browser's GET of /webservices/APP[/SNAPSHOT]/NAME.EXT here: the web service's name and its WSDL. --%>
<%
    String uri = (String) request.getAttribute("javax.servlet.forward.request_uri");
    String extension = com.alvilin.core.config.TWConfiguration.getInstance().getCommon().getWebservices().getExtention();
    String name = java.net.URLDecoder.decode(uri.substring(uri.lastIndexOf('/') + 1, uri.length() - extension.length()), "UTF-8");
%>
<html>
<head><title><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(name) %></title></head>
<body>
<h1><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(name) %></h1>
<p><a href="<%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(uri) %>?WSDL">WSDL</a></p>
</body>
</html>
