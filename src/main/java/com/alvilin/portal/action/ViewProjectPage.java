/*
 * Forwards the request to the page path named by the form's "pageUrl", after isAllowedPage screens
 * that path. A rejected path is logged and answered with 404, and no forward is returned.
 */
package com.alvilin.portal.action;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Action takes the page path from the form's "pageUrl" and
 * forwards to it; a path under WEB-INF or META-INF, or one that
 * could leave its folder, is answered with 404
 */
public class ViewProjectPage extends Action {
    private static final Logger logger = Logger.getLogger(ViewProjectPage.class);

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        DynaActionForm form = (DynaActionForm) actionForm;

        String pageUrl = form.getString("pageUrl");
        if (!isAllowedPage(pageUrl)) {
            logger.warn("Rejected page path: " + pageUrl);
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            // Returning null tells Struts the response is already handled by the error just sent.
            return null;
        }
        // The second argument is false, so this is a server-side forward, not a redirect.
        return new ActionForward(pageUrl, false);
    }

    private static boolean isAllowedPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        int q = pageUrl.indexOf('?');
        // Everything after '?' is ignored, so a '%' in the query string is accepted. Upper-casing
        // makes the folder checks case-insensitive.
        String path = (q >= 0 ? pageUrl.substring(0, q) : pageUrl).toUpperCase(Locale.ENGLISH);
        if (path.indexOf("..") >= 0 || path.indexOf("./") >= 0 || path.indexOf('\\') >= 0
                || path.indexOf(';') >= 0 || path.indexOf('%') >= 0) {
            return false;
        }
        // All leading slashes are stripped so that "//web-inf/a.jsp" is also caught; for example,
        // "/web-inf/x.jsp?a=1" becomes "WEB-INF/X.JSP" and is rejected.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return !path.startsWith("WEB-INF") && !path.startsWith("META-INF");
    }
}
