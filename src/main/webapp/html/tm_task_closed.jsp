<%@ include file="cs_common.jspf" %>
<%-- Where ControllerServlet sends the browser when the task asked for is closed already (the message
     and the parameters it hands on: applicationId, applicationInstanceId, zFromPage). --%>
<html><head><title>Task closed</title></head><body>
<h1>Task closed</h1>
<p id="status">The task is closed: there is nothing more to do on it.</p>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<p><a href="<lsw:PortalPrefix/>/getSavedSearch.do">Inbox</a> | <a href="tm_taskmanager.lsw">Task list</a></p>
</body></html>
