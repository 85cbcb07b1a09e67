<%@ include file="cs_common.jspf" %>
<%-- A new task (Task.New: zSubject, zDateDue/zTimeDue read with this page's validators (tm_new_task.xml),
     zCalendar, zSendTo (user or group names, separated by ;), zPriority, zNarrative, zAttachmentId, zProcess,
     zRootVersioningContext, zForceSend, zOk to send; without zOk the draft is dropped). Files are attached to the
     draft first (File.Attach: zFileData with zOk, or zDelete with zAttachmentId), posted back here. Opened in its
     own window: sending closes it and hands back the created task in the page's tw:xmlData (TWHttpClient reads it);
     calendar conflicts show tm_conflict_new. --%>
<html><head><title>New task</title></head><body>
<h1>New task</h1>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<form method="post" action="tm_new_task.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="Task"><input type="hidden" name="zActivity" value="New"><input type="hidden" name="zFromPage" value="tm_new_task.lsw"><input type="hidden" name="zProcess" value="-1">
<p>To <input name="zSendTo" size="40"> (user or group names, separated by ;)</p>
<p>Subject <input name="zSubject" size="40"></p>
<p>Due <input name="zDateDue" size="10"> <input name="zTimeDue" size="8" value="17:00:00"> (MM/dd/yyyy HH:mm:ss) Calendar <input name="zCalendar" size="5"></p>
<p>Priority <select name="zPriority"><option value=""></option><lsw:TaskPriorityList><option value="<lsw:TaskPriorityId/>"><lsw:TaskPriorityName/></option></lsw:TaskPriorityList></select></p>
<p><textarea name="zNarrative" rows="5" cols="60"></textarea></p>
<p>Attachments: <lsw:UnattachedList><label><input type="checkbox" name="zAttachmentId" value="<lsw:AttachmentId/>" checked> <lsw:AttachmentName/></label> </lsw:UnattachedList></p>
<p><label><input type="checkbox" name="zForceSend" value="true"> send even when the calendar conflicts</label></p>
<input type="submit" name="zOk" value="Send"> <input type="submit" value="Cancel"></form>
<h2>Attach a file</h2>
<form method="post" action="tm_new_task.lsw" enctype="multipart/form-data"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="File"><input type="hidden" name="zActivity" value="Attach">
<input type="file" name="zFileData"> <input type="submit" name="zOk" value="Attach"></form>
<form method="post" action="tm_new_task.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="File"><input type="hidden" name="zActivity" value="Attach">
<lsw:UnattachedList><label><input type="checkbox" name="zAttachmentId" value="<lsw:AttachmentId/>"> <lsw:AttachmentName/></label> </lsw:UnattachedList>
<input type="submit" name="zDelete" value="Remove"></form>
</body></html>
