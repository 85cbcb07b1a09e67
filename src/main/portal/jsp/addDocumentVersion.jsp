<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Add document version</title></head>
<body>
<h1>Add document version</h1>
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
    }
%>
<form method="post" enctype="multipart/form-data" action="<%= request.getContextPath() %>/addDocumentVersion.do">
  <input type="hidden" name="bpdInstanceId" value="<%= esc(request.getParameter("bpdInstanceId")) %>"/>
  <input type="hidden" name="userID" value="<%= esc(session.getAttribute("userId")) %>"/>
  <input type="hidden" name="parentId" value="<%= esc(request.getParameter("parentId")) %>"/>
  <p>Type <select name="fileType">
<% for (Object o : ((java.util.Map) request.getAttribute("fileTypes")).entrySet()) { java.util.Map.Entry e = (java.util.Map.Entry) o; %>
    <option value="<%= esc(e.getKey()) %>"><%= esc(e.getValue()) %></option>
<% } %>
  </select></p>
  <p>File <input type="file" name="fileContent"/></p>
  <p>URL <input type="text" name="urlText"/></p>
  <p><input type="submit" value="Add"/></p>
</form>
<%= nav(request) %>
</body>
</html>
