<%@ include file="cs_common.jspf" %>
<%-- Shown by NewTaskRM when the new task's due date conflicts with the recipients' calendars (page variable
     taskCreationResults); it offers to send the same task anyway (zForceSend). --%>
<html><head><title>Calendar conflict</title></head><body>
<h1>Calendar conflict</h1>
<p><lsw:String zPath="taskCreationResults/@calendarConflicts" zLength="-1"/> recipients are not available at the due date.</p>
<ul><lsw:SetContext zPath="taskCreationResults/*"><li><lsw:String zPath="./@*" zLength="-1"/> <lsw:String zPath="." zLength="-1"/></li></lsw:SetContext></ul>
<form method="post" action="tm_new_task.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="Task"><input type="hidden" name="zActivity" value="New"><input type="hidden" name="zForceSend" value="true">
<% for (String name : new String[] {"zSendTo", "zSubject", "zDateDue", "zTimeDue", "zCalendar", "zPriority", "zNarrative", "zProcess", "zRootVersioningContext"}) { if (request.getParameter(name) != null) { %><input type="hidden" name="<%= name %>" value="<%= param(request, name) %>"><% } } %>
<% String[] attachments = request.getParameterValues("zAttachmentId"); if (attachments != null) for (String id : attachments) { %><input type="hidden" name="zAttachmentId" value="<%= html(id) %>"><% } %>
<input type="submit" name="zOk" value="Send anyway"> <input type="submit" value="Cancel"></form>
</body></html>
