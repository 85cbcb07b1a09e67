/*
 * Prepares the session at login and then forwards to "forward". On the JBOSS405 platform value it
 * first sets up the JBoss login context. It caches the portal's installed locales in the session.
 * A locale named by "localeName" is applied and saved to cookies. The request is marked as having
 * passed through the login action, and an "sp" page is remembered in a TWforwardPage cookie.
 */
package com.alvilin.portal.action;

import com.alvilin.client.persistence.TWResourceBundleGroupFactory;
import com.alvilin.core.JBossSecurityHandler;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.portal.utils.LegacyUtils;
import com.alvilin.portal.utils.LocaleUtil;
import com.alvilin.utility.ApplicationServerPlatform;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LoginAction extends Action {

	/**
	 * Read from TWConfiguration once, when the class loads; it names the resource bundle group
	 * whose locales are listed.
	 */
	private static final String PORTAL_RESOURCE_BUNDLE_GROUP_NAME = TWConfiguration.getInstance().getServer().getPortal().getPortalResourceBundleGroupName();
	public static Logger logger = Logger.getLogger(LoginAction.class);

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest req,
			HttpServletResponse resp)
			throws Exception {

		if(logger.isDebugEnabled()) {
			logger.debug("entering " + this.getClass().getName() +".execute method");
			logger.debug("    can user chose locale boolean:" +LocaleUtil.CAN_USER_CHOOSE_LOCALE);
			logger.debug("    can user chose locale string:" +LocaleUtil.CAN_USER_CHOOSE_LOCALE_STR);
		}

		// The login context is set up only when the platform property resolves to JBOSS405.
		if (ApplicationServerPlatform.JBOSS405.equals(ApplicationServerPlatform.valueOfFromProperty())) {
			// initialize JBoss login
			JBossSecurityHandler.initLoginContext();
		}

		//cache installed locales in the session
		List installedLocales = TWResourceBundleGroupFactory.getInstance()
		.getAvailableLocales(LegacyUtils.getLegacyPortalVersioningContext(),PORTAL_RESOURCE_BUNDLE_GROUP_NAME);


		// Stored per session, so each new session queries the bundle group again.
		req.getSession().setAttribute("installedLocales", installedLocales);

		Locale userLocale = null;
		String localeName = req.getParameter("localeName");

		//a requested locale is applied and saved to cookies
		if (localeName != null){
			if (logger.isDebugEnabled()) logger.debug("   tring to parse requet parameter [" + localeName + "]");
			// The parsed locale is applied to the session through Action.setLocale and also
			// written to cookies by LocaleUtil; without the parameter neither step happens.
			userLocale = LocaleUtil.parseLocale(localeName);
			setLocale(req,userLocale);
			if (logger.isDebugEnabled()) logger.debug("   saving locale to cookies [" + userLocale + "]");
			LocaleUtil.saveLocaleToCookies(userLocale,req,resp);
		}

		// set flag indicating that the login action was performed.
        req.setAttribute("isLoginActionPerfomed", "true");
        String successPage = req.getParameter("sp");
       if (successPage != null) {
    	   // The sp value is copied into the cookie as given. No cookie is added when the
    	   // parameter is absent.
    	   resp.addCookie(new Cookie ("TWforwardPage",successPage));
       }

		if(logger.isDebugEnabled()) logger.debug("leaving  " + this.getClass().getName() +".execute method\n\n");

		return (mapping.findForward("forward"));
	}

}
