/*
 * Saves the session user's general preferences: task e-mail address, task-notification flag,
 * locale and the alert-on-assign-and-run flag. They are collected into one attribute map and
 * written in a single call to the security delegate for the user's ID. A chosen locale is also
 * applied to the session and stored in cookies. Afterwards the cached installed-locale options are
 * removed from the session, the session's userPreference is updated and control forwards to
 * SUCCESS.
 */
package com.alvilin.portal.action;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.UserPreference;
import com.alvilin.portal.utils.LocaleUtil;
import com.alvilin.portal.utils.SessionHelper;
import com.alvilin.psapi.data.User;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class GeneralPreferenceAction extends Action {

    private static final
    Logger log =
            Logger.getLogger(GeneralPreferenceAction.class);

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse resp)
            throws Exception {

        DynaActionForm form = (DynaActionForm) actionForm;

        SessionHelper sessionHelper = new SessionHelper(req.getSession());
        User user = sessionHelper.getUser();

        long userID = user.getUserID();
        String userEmail = form.getString("userEmail");
        String onTaskEmail = form.getString("onTaskEmail");
        String userLocale = form.getString("userLocale");
        String alertOnAssignAndRun = form.getString("alertOnAssignAndRun");

        if (log.isDebugEnabled()) {
            log.debug("User's e-mail = " + userEmail + ", Recieve E-mail on task sent = " + onTaskEmail + ", locale = " + userLocale);
        }

        HashMap attributes = new HashMap();

        // Special user attribute for email address
        if (userEmail != null) {
            attributes.put("Task Email Address", userEmail.trim());
        }
        // Any value other than exactly "true" stores a null Task Notification entry rather than
        // "false", while the alert flag below always stores "true" or "false".
        if ("true".equals(onTaskEmail)) {
            attributes.put("Task Notification", "true");
        } else {
            attributes.put("Task Notification", null);
        }
        if (userLocale != null) {
            // The same locale string is applied to the session through Struts setLocale, written
            // to cookies and saved among the attributes.
            Locale locale = LocaleUtil.parseLocale(userLocale);
            setLocale(req, locale);
            LocaleUtil.saveLocaleToCookies(locale, req, resp);
            attributes.put("Locale", userLocale);
        }

        if ("true".equals(alertOnAssignAndRun)) {
            attributes.put("Alert On Assign And Run", "true");
        } else {
            attributes.put("Alert On Assign And Run", "false");
        }


        // The numeric user ID is wrapped as a BigDecimal in a User-typed ID; every key put above,
        // including those with null values, goes in this one call.
        SecurityDelegateFactory.getInstance().newInstance().setUserAttributes(ID.get(POType.User, new BigDecimal(userID)), attributes);

        //clear session cache for recalculation of options
        req.getSession().removeAttribute("installedLocalesOptions");
        // Update the user preference in session.
        UserPreference userPreference = (UserPreference) req.getSession().getAttribute("userPreference");
        // The value is compared ignoring case, so TRUE or True also set the flag; the session must
        // already hold a userPreference object.
        userPreference.setAlertOnAssignAndRun(alertOnAssignAndRun.equalsIgnoreCase("true") ? true : false);

        return mapping.findForward("SUCCESS");
    }
}
