<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<p>The request could not be completed.</p>
<%= nav(request) %>
</body>
</html>
