<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Document versions</title></head>
<body>
<h1>Document versions</h1>
<%
    com.alvilin.psapi.data.BPD bpd = (com.alvilin.psapi.data.BPD) request.getAttribute("bpd");
    com.alvilin.psapi.data.BPDInstance bpdInstance = (com.alvilin.psapi.data.BPDInstance) request.getAttribute("bpdInstance");
    com.alvilin.data.DocumentShell[] docs = (com.alvilin.data.DocumentShell[]) request.getAttribute("docs");
%>
<% if (bpdInstance != null) { %>
<p><%= bpd == null ? "" : esc(bpd.getName()) %>:
  <a href="<%= request.getContextPath() %>/getProcessDetails.do?bpdInstanceId=<%= bpdInstance.getBpdInstanceID() %>"><%= esc(bpdInstance.getName()) %></a></p>
<% } %>
<table border="1">
  <tr><th>Version</th><th>Name</th><th>Author</th><th>Added</th></tr>
<% for (int i = 0; docs != null && i < docs.length; i++) { %>
  <tr><td><%= docs[i].getVersion() %></td>
    <td><a href="<%= request.getContextPath() %>/downloadDocument.do?docId=<%= docs[i].getDocID() %>"><%= esc(docs[i].getDocName()) %></a></td>
    <td><%= docs[i].getAuthor() == null ? "" : esc(docs[i].getAuthor().getUsername()) %></td><td><%= esc(docs[i].getAuthoredDTG()) %></td></tr>
<% } %>
</table>
<%= nav(request) %>
</body>
</html>
