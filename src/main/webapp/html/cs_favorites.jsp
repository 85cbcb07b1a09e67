<%@ include file="cs_common.jspf" %><%@ page import="com.alvilin.client.delegate.RuntimeServicesDelegateFactory, com.alvilin.client.persistence.Favorite, com.alvilin.client.persistence.common.ID, com.alvilin.webapi.UnaryPredicateImpl" %>
<lsw:PageRequiresRole zRole="tw_admins"/>
<%-- Favorites (exposed services and processes) of the user; Favorite.Execute (zFavId) runs one and goes on to
     tm_process_start (with its task) or tm_bpd_created. --%>
<html><head><title>Favorites</title></head><body>
<p><a href="cs_welcome.lsw">Console</a></p>
<h1>Favorites</h1>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<table border="1"><tr><th>Id</th><th>Name</th><th></th></tr>
<% for (Favorite favorite : RuntimeServicesDelegateFactory.getInstance().newInstance().getActiveFavoritesWithFilter(new UnaryPredicateImpl())) { String id = ID.getBigDecimal(favorite.getId()).toString(); %>
<tr><td><%= id %></td><td><%= html(favorite.getName()) %></td>
<td><form method="post" action="cs_favorites.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="Favorite"><input type="hidden" name="zActivity" value="Execute"><input type="hidden" name="zFavId" value="<%= id %>"><input type="submit" value="Run"></form></td></tr>
<% } %>
</table>
</body></html>
