<%@ include file="cs_common.jspf" %>
<%-- Where ControllerServlet sends the browser when the task asked for belongs to someone else (the
     message and the parameters it hands on: applicationId, applicationInstanceId, zFromPage). --%>
<html><head><title>Task not yours</title></head><body>
<h1>Task not yours</h1>
<p id="status">The task is assigned to another user: you cannot work on it.</p>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<p><a href="<lsw:PortalPrefix/>/getSavedSearch.do">Inbox</a> | <a href="tm_taskmanager.lsw">Task list</a></p>
</body></html>
