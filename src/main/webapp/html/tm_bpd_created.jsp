<%@ include file="cs_common.jspf" %>
<%-- Where Favorite.Execute sends you when the favorite started a process (BPD) without a task for you. --%>
<html><head><title>Process started</title></head><body>
<h1>Process started</h1>
<p id="message">The process was started.</p>
<p><a href="cs_favorites.lsw">Favorites</a></p>
</body></html>
