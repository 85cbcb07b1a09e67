<%@ include file="cs_common.jspf" %>
<lsw:PageRequiresRole zRole="tw_admins"/>
<%-- Event manager monitor (Event.Monitor): posting here makes the request manager pause or resume schedulers
     (zPauseAll, zResumeAll, or zPause/zResume with zScheduler) and show this page with its status report
     (page variable em-status-report). --%>
<html><head><title>Event manager monitor</title></head><body>
<p><a href="cs_welcome.lsw">Console</a></p>
<h1>Event manager monitor</h1>
<% if (request.getAttribute("com.alvilin.PAGE_VARIABLES") == null) { %>
<form method="post" action="cs_monitor.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="Event"><input type="hidden" name="zActivity" value="Monitor"><input type="submit" value="Show the status"></form>
<% } else { %>
<p>Status code <lsw:String zPath="em-status-report/status-code" zLength="-1"/></p>
<form method="post" action="cs_monitor.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="Event"><input type="hidden" name="zActivity" value="Monitor">
<h2>Event managers</h2>
<table border="1"><tr><th></th><th>Id</th><th>Name</th><th>Status</th><th>Jobs executing</th><th>Expiration</th></tr>
<lsw:SetContext zPath="em-status-report/event-manager"><tr><td><input type="checkbox" name="zScheduler" value="<lsw:String zPath="./@id" zLength="-1"/>"></td><td><lsw:String zPath="./@id" zLength="-1"/></td><td><lsw:String zPath="./@name" zLength="-1"/></td><td><lsw:String zPath="./status-code" zLength="-1"/></td><td><lsw:String zPath="./num-jobs-executing" zLength="-1"/></td><td><lsw:String zPath="./expiration" zLength="-1"/></td></tr>
</lsw:SetContext></table>
<input type="submit" name="zPause" value="Pause"> <input type="submit" name="zResume" value="Resume"> <input type="submit" name="zPauseAll" value="Pause all"> <input type="submit" name="zResumeAll" value="Resume all"> <input type="submit" value="Refresh"></form>
<h2>Job queue</h2>
<table border="1" id="jobs"><tr><th>#</th><th>Owner</th><th>Job</th><th>Status</th><th>Scheduled</th><th>Last executed</th><th>Next</th></tr>
<lsw:SetContext zPath="em-status-report/job-status/job"><tr><td><lsw:String zPath="./@id" zLength="-1"/></td><td><lsw:String zPath="./job-owner" zLength="-1"/></td><td><lsw:String zPath="./job-name" zLength="-1"/> (<lsw:String zPath="./job-queue" zLength="-1"/>)</td><td><lsw:String zPath="./job-status" zLength="-1"/></td><td><lsw:String zPath="./scheduled-time" zLength="-1"/></td><td><lsw:String zPath="./last-execution-time" zLength="-1"/></td><td><lsw:String zPath="./next-scheduled-time" zLength="-1"/></td></tr>
</lsw:SetContext></table>
<% } %>
</body></html>
