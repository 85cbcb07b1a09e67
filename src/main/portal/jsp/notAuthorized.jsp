<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Not authorized</title></head>
<body>
<h1>Not authorized</h1>
<p>You are not authorized to see this item.</p>
<%= nav(request) %>
</body>
</html>
