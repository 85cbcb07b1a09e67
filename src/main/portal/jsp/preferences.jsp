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
  <p>Locale <select name="userLocale">
    <option value="<%= esc(form.get("userLocale")) %>" selected><%= esc(form.get("userLocale")) %></option>
<% for (Object o : (java.util.List) session.getAttribute("installedLocalesOptions")) { org.apache.struts.util.LabelValueBean l = (org.apache.struts.util.LabelValueBean) o; %>
    <option value="<%= esc(l.getValue()) %>"><%= esc(l.getLabel()) %></option>
<% } %>
  </select></p>
  <p><input type="submit" value="Save"/></p>
</form>
<% } %>
<%= nav(request) %>
</body>
</html>
