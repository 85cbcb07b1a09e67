<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Preferences</title></head>
<body>
<h1>Preferences</h1>
<%
    org.apache.commons.beanutils.DynaBean form =
        (org.apache.commons.beanutils.DynaBean) request.getAttribute("GeneralPreferencesExecute");
%>
<% if (form != null) { %>
<form method="post" action="<%= request.getContextPath() %>/updateGeneralPreferences.do">
  <p>Name <%= esc(form.get("userName")) %></p>
  <p>E-mail <input type="text" name="userEmail" value="<%= esc(form.get("userEmail")) %>"/></p>
  <p>E-mail on new task <input type="text" name="onTaskEmail" value="<%= esc(form.get("onTaskEmail")) %>"/></p>
  <p>Alert on assign and run <input type="text" name="alertOnAssignAndRun" value="<%= esc(form.get("alertOnAssignAndRun")) %>"/></p>
  <p>Locale <input type="text" name="userLocale" value="<%= esc(form.get("userLocale")) %>"/></p>
  <%= show(session.getAttribute("installedLocalesOptions")) %>
  <p><input type="submit" value="Save"/></p>
</form>
<% } %>
<%= nav(request) %>
</body>
</html>
