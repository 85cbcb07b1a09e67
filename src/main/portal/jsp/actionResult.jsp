<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Result</title></head>
<body>
<h1>Result</h1>
<%
    org.apache.struts.action.ActionMessages errors =
        (org.apache.struts.action.ActionMessages) request.getAttribute(org.apache.struts.Globals.ERROR_KEY);
    org.apache.struts.util.MessageResources resources =
        (org.apache.struts.util.MessageResources) request.getAttribute(org.apache.struts.Globals.MESSAGES_KEY);
    if (errors != null && !errors.isEmpty()) {
%><ul><%
        for (java.util.Iterator it = errors.get(); it.hasNext();) {
            org.apache.struts.action.ActionMessage m = (org.apache.struts.action.ActionMessage) it.next();
            String text = resources == null ? m.getKey()
                : resources.getMessage((java.util.Locale) session.getAttribute(org.apache.struts.Globals.LOCALE_KEY), m.getKey(), m.getValues());
%><li><%= esc(text) %></li><%
        }
%></ul><%
    } else {
%><p>Done.</p><%
    }
%>
<%= nav(request) %>
</body>
</html>
