<%@ include file="cs_common.jspf" %>
<%-- Where ControllerServlet sends the browser when a human service has ended (finished, already finished,
     suspended or stopped): the message (com.alvilin.PAGE_MESSAGE, or zMessage) and the parameters it hands
     on (applicationId, applicationInstanceId, zFromPage). --%>
<html><head><title>Finished</title></head><body>
<h1>Finished</h1>
<p id="status">The service has ended.</p>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<p><a href="<lsw:PortalPrefix/>/getSavedSearch.do">Inbox</a> | <a href="tm_taskmanager.lsw">Task list</a></p>
</body></html>
