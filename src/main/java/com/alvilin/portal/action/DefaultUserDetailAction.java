/*
 * Fills the general-preferences form for the logged-in user. The user name comes from the
 * persistence layer. The email, notification flags and locale come from the security delegate's
 * user attributes. The installed locales come from the portal resource bundle group and are also
 * stored in the session. A fresh GeneralPreferencesExecute dynamic form holding all these values
 * is placed on the request before forwarding to SUCCESS.
 */
package com.alvilin.portal.action;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.TWResourceBundleGroupFactory;
import com.alvilin.client.persistence.UserFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.portal.struts.Constants;
import com.alvilin.portal.utils.LegacyUtils;
import com.alvilin.portal.utils.LocaleUtil;
import com.alvilin.portal.utils.SessionHelper;
import com.alvilin.psapi.data.User;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.config.FormBeanConfig;

public class DefaultUserDetailAction extends Action {

    private static final Logger log = Logger.getLogger(DefaultUserDetailAction.class);
	/**
	 * This is read once, when the class is initialized, so later configuration changes do not
	 * reach this field.
	 */
	private static final String PORTAL_RESOURCE_BUNDLE_GROUP_NAME = TWConfiguration.getInstance().getServer().getPortal().getPortalResourceBundleGroupName();

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
                                 HttpServletRequest req, HttpServletResponse resp)
            throws Exception
    {
        if (log.isDebugEnabled()) {
            log.debug("execute(...)");
        }

        SessionHelper sessionHelper = new SessionHelper(req.getSession());
        final User user = sessionHelper.getUser();
        final long userID = user.getUserID();
        
        com.alvilin.client.persistence.User persistenceUser = UserFactory.getInstance().findByPrimaryKey(ID.get(POType.User, BigDecimal.valueOf(userID)));
        String userName = persistenceUser.getUserName();
        // Falls back to the session user's full name when the stored user name is null or empty.
        if (userName == null || "".equals(userName)) {
        	userName = user.getFullName();
        }

        String userEmail;
        String onTaskEmail;
        String alertOnAssignAndRun;
        
        // Every user attribute below comes from this one map, fetched once per request.
        Map<String, String> map = SecurityDelegateFactory.getInstance().newInstance().getUserAttributes(ID.get(POType.User, BigDecimal.valueOf(userID)));
        userEmail = map.get("Task Email Address");
        String sendEmail = map.get("Task Notification");
        // Flags are normalized to the strings "true" or "false". A case-insensitive "true" gives
        // "true"; anything else gives "false", including a missing value. For example, "TRUE"
        // gives "true" and "yes" gives "false".
        onTaskEmail = (sendEmail == null || !sendEmail.equalsIgnoreCase("true")) ? "false" : "true";
        String onAssignAndRun = map.get("Alert On Assign And Run");
        alertOnAssignAndRun = (onAssignAndRun == null || !onAssignAndRun.equalsIgnoreCase("true")) ? "false" : "true";
        

        String userLocale = map.get("Locale");
        // Only a null attribute triggers the fallback, first to the Struts session locale and then
        // to the application default. An empty stored locale is kept as it is.
        if (userLocale == null) {
        	Locale currentLocale = (Locale)req.getSession().getAttribute("org.apache.struts.action.LOCALE");
        	if (currentLocale != null) {
        		userLocale = currentLocale.toString();
        	} else {
                userLocale = Constants.Application.DEFAULT_LOCALE.toString();
        	}
        }
        
		// The locale options are built from the bundle group in the legacy portal versioning
		// context. They are stored in the session and also on the form.
		List installedLocales = LocaleUtil.createOptionsForSelect(TWResourceBundleGroupFactory.getInstance().getAvailableLocales(LegacyUtils.getLegacyPortalVersioningContext(), PORTAL_RESOURCE_BUNDLE_GROUP_NAME));
		req.getSession().setAttribute("installedLocalesOptions", installedLocales);

        // A new form instance is built from the module's form-bean config, so its values come only
        // from this action and not from any earlier submission.
        FormBeanConfig formBeanConfig = mapping.getModuleConfig().findFormBeanConfig("GeneralPreferencesExecute");
        DynaBean dynaForm = DynaActionFormClass.
             createDynaActionFormClass(formBeanConfig).newInstance();
        
        dynaForm.set("userName", userName);
        dynaForm.set("userEmail", userEmail);
        dynaForm.set("onTaskEmail", onTaskEmail);
        dynaForm.set("userLocale", userLocale);
        dynaForm.set("alertOnAssignAndRun", alertOnAssignAndRun);
        dynaForm.set("installedLocales", installedLocales);
        

        req.setAttribute("GeneralPreferencesExecute", dynaForm);

        return mapping.findForward("SUCCESS");
    }
}
