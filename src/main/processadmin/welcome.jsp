<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- The process admin console's host page, the application's welcome page (the logout's exit page):
     it loads the compiled GWT module ProcessAdmin. --%>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="content-type" content="text/html; charset=UTF-8">
<title>Process Admin Console</title>
<script type="text/javascript" src="ProcessAdmin/ProcessAdmin.nocache.js"></script>
</head>
<body>
<noscript>The process admin console needs JavaScript.</noscript>
</body>
</html>
