<%@ include file="cs_common.jspf" %><%@ page import="java.util.Map, org.jdom.Element, org.jdom.output.Format, org.jdom.output.XMLOutputter" %>
<%-- Shown by ControllerServlet when a human service run with debugging (zDbg) stops between steps: the page
     variable Debug (its header: taskId, componentName, workflowState 4 = go on, debug) and the execution
     context (request attribute EXECUTION_CONTEXT) with the service's variables. Go on posts the header back. --%>
<% Map variables = (Map) request.getAttribute("com.alvilin.PAGE_VARIABLES");
   Element header = variables == null ? null : ((Element) variables.get("Debug")).getChild("header");
   Element context = (Element) request.getAttribute("EXECUTION_CONTEXT"); %>
<html><head><title>Debug</title></head><body>
<h1>Debug</h1>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<% if (header != null) { %>
<p>Task <%= html(header.getChildText("taskId")) %>, <%= html(header.getChildText("componentName")) %></p>
<form method="post" action="process.lsw"><input type="hidden" name="zWorkflowState" value="<%= html(header.getChildText("workflowState")) %>"><input type="hidden" name="zTaskId" value="<%= html(header.getChildText("taskId")) %>"><input type="hidden" name="zDbg" value="<%= html(header.getChildText("debug")) %>"><input type="hidden" name="applicationId" value="<%= param(request, "applicationId") %>"><input type="hidden" name="applicationInstanceId" value="<%= param(request, "applicationInstanceId") %>">
<input type="submit" value="Go on"></form>
<% } %>
<pre id="context"><%= context == null ? "" : html(new XMLOutputter(Format.getPrettyFormat()).outputString(context)) %></pre>
<p><a href="<lsw:PortalPrefix/>/getSavedSearch.do">Inbox</a> | <a href="tm_taskmanager.lsw">Task list</a></p>
</body></html>
