/*
 * Reloads the message resources stored in the servlet context under "ProcessPortal", then forwards
 * to WELCOME.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.struts.i18n.TWMessageResources;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReloadResourceBundleCacheAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// getAttribute returns null when the attribute is absent, and reload would then throw
		// NullPointerException; a value of another type fails the cast.
		TWMessageResources twResources = (TWMessageResources) getServlet().getServletContext().getAttribute("ProcessPortal");
		twResources.reload();
		
		return mapping.findForward("WELCOME");
	}
}
