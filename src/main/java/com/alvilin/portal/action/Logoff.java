/*
 * Ends the user's session by invalidating it and picks the logoff page by platform:
 * "logoff.websphere" on WEBSPHERE61 and "logoff.jboss" on any other platform.
 */
package com.alvilin.portal.action;

import com.alvilin.utility.ApplicationServerPlatform;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class Logoff extends Action {

    private static final Logger log = Logger.getLogger(Logoff.class);

    public ActionForward execute(
    		ActionMapping mapping,
    		ActionForm actionForm,
    		HttpServletRequest req,
    		HttpServletResponse resp)
    		throws Exception {

    	if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
    		// Invalidating the session so it's destroyed
    		req.getSession().invalidate();
    		return (mapping.findForward("logoff.websphere"));
    	} else {
    		// Invalidated the same way as in the branch above; only the forward name differs.
    		req.getSession().invalidate();
    		return (mapping.findForward("logoff.jboss"));
    	}
    }

}
