<%@ include file="cs_common.jspf" %>
<%-- An expired password (web.xml com.alvilin.PASSWORD_EXPIRE_PAGE): ControllerServlet shows it while the session
     holds the expired-password flag, with the page asked for in zAfterLoginPage. InternalUser.Change changePW
     (current_pw, new_pw, confirm_new_pw; zUpdate brings a refusal back here) goes on to zAfterLoginPage, or to
     the task list. --%>
<% Object afterLogin = request.getAttribute("zAfterLoginPage");
   if (afterLogin == null) afterLogin = request.getParameter("zAfterLoginPage"); %>
<html><head><title>Change password</title></head><body>
<h1>Change password</h1>
<p>Your password has to be changed.</p>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<form method="post" action="tm_pw_expired.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="InternalUser"><input type="hidden" name="zActivity" value="Change"><input type="hidden" name="zAction" value="changePW"><input type="hidden" name="zUpdate" value="1"><input type="hidden" name="zAfterLoginPage" value="<%= html(afterLogin) %>">
<p>Current password <input type="password" name="current_pw"></p>
<p>New password <input type="password" name="new_pw"> Confirm <input type="password" name="confirm_new_pw"></p>
<input type="submit" value="Change"></form>
</body></html>
