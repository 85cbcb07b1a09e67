<%@ page contentType="text/html; charset=UTF-8" %><% response.sendRedirect(com.alvilin.core.config.TWConfiguration.getInstance().getCommon().getPortalPrefix() + "/getSavedSearch.do"); %>
