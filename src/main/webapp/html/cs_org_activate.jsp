<%@ include file="cs_common.jspf" %>
<lsw:PageRequiresRole zRole="tw_admins"/>
<%-- Organization management activation (UserOrg.OrgMgmtAct: zActivate with the key in zKeyPart1..5), posted back
     here with zPassed true or false. The key is checked by UserOrgLicenseChecker. --%>
<html><head><title>Organization management</title></head><body>
<p><a href="cs_welcome.lsw">Console</a></p>
<h1>Organization management</h1>
<% if ("false".equals(request.getParameter("zPassed"))) { %><p id="message"><b>The key was refused: organization management is not activated.</b></p><% } %>
<% if ("true".equals(request.getParameter("zPassed"))) { %><p id="message"><b>Organization management is activated.</b></p><% } %>
<form method="post" action="cs_org_activate.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="UserOrg"><input type="hidden" name="zActivity" value="OrgMgmtAct">
Key <input name="zKeyPart1" size="5">-<input name="zKeyPart2" size="5">-<input name="zKeyPart3" size="5">-<input name="zKeyPart4" size="5">-<input name="zKeyPart5" size="5">
<input type="submit" name="zActivate" value="Activate"></form>
</body></html>
