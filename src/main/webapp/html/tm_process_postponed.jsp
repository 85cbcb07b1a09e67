<%@ include file="cs_common.jspf" %>
<%-- Where ControllerServlet sends the browser when a human service was postponed: the task stays open for
     later (the message and the parameters it hands on: applicationId, applicationInstanceId,
     zFromPage). --%>
<html><head><title>Postponed</title></head><body>
<h1>Postponed</h1>
<p id="status">The task is postponed: it stays in your task list to go on with later.</p>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<p><a href="<lsw:PortalPrefix/>/getSavedSearch.do">Inbox</a> | <a href="tm_taskmanager.lsw">Task list</a></p>
</body></html>
