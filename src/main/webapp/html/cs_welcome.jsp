<%@ include file="cs_common.jspf" %>
<lsw:PageRequiresRole zRole="tw_admins"/>
<%-- The console's start page (the process admin console links to /alrano/cs_welcome.lsw): the console pages. --%>
<html><head><title>Console</title></head><body>
<h1>Console</h1>
<lsw:User><p>Logged in as <lsw:UserName/>.</p></lsw:User>
<ul>
<li><a href="cs_users.lsw">Users</a> (InternalUser.Change, UserSetting.Maintain, User.Add/Update/Delete, UserOrg.Sync)</li>
<li><a href="cs_groups.lsw">Groups</a> (Group.Change, members)</li>
<li><a href="cs_user_settings.lsw">User settings</a> (UserSetting.Change)</li>
<li><a href="cs_assume_users.lsw">Assume users</a> (User.Assume)</li>
<li><a href="cs_blackout.lsw">Blackout calendar</a> (Blackout.Change)</li>
<li><a href="cs_monitor.lsw">Event manager monitor</a> (Event.Monitor)</li>
<li><a href="cs_em_queue.lsw">Event manager error queue</a> (EventMgr.UpdateQueue)</li>
<li><a href="cs_sync_queues.lsw">Synchronous queues</a> (SyncQueue.Change)</li>
<li><a href="cs_cache.lsw">Caches</a> (Cache.Management)</li>
<li><a href="cs_epv.lsw">Exposed process values</a> (Epv.Manage)</li>
<li><a href="cs_tasks.lsw">Tasks</a> (Task.Close, Task.Delete, Task.Cleanup, File.MaintainAttach, Task.DoAttachment, Coach.ButtonPress; <a href="tm_new_task.lsw">new task</a>: Task.New, File.Attach)</li>
<li><a href="cs_favorites.lsw">Favorites</a> (Favorite.Execute)</li>
<li><a href="cs_org_activate.lsw">Organization management</a> (UserOrg.OrgMgmtAct)</li>
</ul>
<form method="post" action="tm_logout.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="Session"><input type="hidden" name="zActivity" value="Logout"><input type="submit" value="Log out"></form>
</body></html>
