<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Change priority</title></head>
<body>
<h1>Change priority</h1>
<form method="post" action="<%= request.getContextPath() %>/changePriority.do">
  <input type="hidden" name="id" value="<%= esc(request.getParameter("id")) %>"/>
  <select name="priorityId">
<% for (Object o : (java.util.List) request.getAttribute("priorities")) { com.alvilin.psapi.data.Priority p = (com.alvilin.psapi.data.Priority) o; %>
    <option value="<%= p.getPriorityId() %>"><%= esc(p.getPriorityName()) %></option>
<% } %>
  </select> <input type="submit" value="Change priority"/>
</form>
<%= nav(request) %>
</body>
</html>
