<%@ include file="cs_common.jspf" %>
<lsw:PageRequiresRole zRole="tw_admins"/>
<%-- Caches and their figures; Cache.Management (caction, cname) resets a cache, posted back here. --%>
<html><head><title>Caches</title></head><body>
<p><a href="cs_welcome.lsw">Console</a></p>
<h1>Caches</h1>
<lsw:ErrorMessage><lsw:True><p id="message"><b><lsw:Text zLength="-1"/></b></p></lsw:True></lsw:ErrorMessage>
<table border="1"><tr><th>Name</th><th>Description</th><th>On</th><th>Accesses</th><th>Not cached</th><th>Not cached %</th><th>Last access</th><th></th></tr>
<lsw:CacheList><tr><td><lsw:CacheName/></td><td><lsw:CacheDescription/></td><td><lsw:CacheOnOff/></td><td><lsw:CacheAccessCount/></td><td><lsw:CacheUncachedCount/></td><td><lsw:CacheUncachedPerc/></td><td><lsw:CacheLastAccess/></td>
<td><form method="post" action="cs_cache.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="Cache"><input type="hidden" name="zActivity" value="Management"><input type="hidden" name="caction" value="reset"><input type="hidden" name="cname" value="<lsw:CacheName/>"><input type="submit" value="Reset"></form></td></tr>
</lsw:CacheList></table>
<form method="post" action="cs_cache.lsw"><input type="hidden" name="zPost" value="1"><input type="hidden" name="zObject" value="Cache"><input type="hidden" name="zActivity" value="Management"><input type="hidden" name="caction" value="reset"><input type="hidden" name="cname" value="POCache"><input type="submit" value="Reset the persistent object caches"></form>
</body></html>
