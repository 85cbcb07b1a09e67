<%@ include file="cs_common.jspf" %>
<%-- One task of a task's history (TaskHistoryTree links here: zTaskId, zMode encrypted, read by the Task tag),
     shown in the frame history_details. --%>
<html><head><title>Task history</title></head><body>
<lsw:Task>
<h1>Task <lsw:TaskId/>: <lsw:TaskSubject zLength="-1"/></h1>
<p>Sent by <lsw:TaskSentBy/> on <lsw:TaskSentDate/> to <lsw:TaskSendTo zLength="-1"/>. Received <lsw:TaskReceivedDate/>, read <lsw:TaskReadDate/>, closed <lsw:TaskClosedDate/> by <lsw:TaskClosedBy/>.</p>
<p><lsw:TaskNarrative/></p>
</lsw:Task>
</body></html>
