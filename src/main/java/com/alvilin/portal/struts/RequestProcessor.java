package com.alvilin.portal.struts;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.TWResourceBundleGroupFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.JBossSecurityHandler;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.portal.helpers.UserGroupAPIHelper;
import com.alvilin.portal.utils.LegacyUtils;
import com.alvilin.portal.utils.LocaleUtil;
import com.alvilin.portal.utils.SessionHelper;
import com.alvilin.psapi.data.User;
import com.alvilin.server.core.TXCommand;
import com.alvilin.utility.ApplicationServerPlatform;
import com.alvilin.utility.ThunderdomeMarker;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.ForwardConfig;

public class RequestProcessor extends org.apache.struts.action.RequestProcessor
{
   private static final Logger log = Logger.getLogger(RequestProcessor.class);
   private static final TimeZone defaultTimezone = TimeZone.getDefault();

   protected ActionForward processActionPerform(
       final HttpServletRequest request, final HttpServletResponse response, final Action action,
       final ActionForm form, final ActionMapping mapping) throws IOException, ServletException
   {
      try
      {
         // Runs the Struts action inside a TXCommand transaction; the checked exceptions of the
         // super call are wrapped so they can leave doInTransaction.
         return (ActionForward)new TXCommand()
         {
            protected Object doInTransaction() throws AlraNoException
            {
               try
               {
                  return RequestProcessor.super.processActionPerform(request, response, action, form, mapping);
               }
               catch (Exception e)
               {
                  throw new AlraNoException("Exception calling struts' RequestProcessor.processActionPerform", e);
               }
            }
         }.execute();
      }
      catch (AlraNoException twe)
      {
         // Unwraps the AlraNoException so callers see the original IOException or
         // ServletException, as the method signature promises; anything else is wrapped in a
         // ServletException.
         Throwable cause = twe.getCause();
         if (cause instanceof IOException)
         {
            throw (IOException)cause;
         }
         if (cause instanceof ServletException)
         {
            throw (ServletException)cause;
         }
         // When there is no cause, the AlraNoException itself is kept so the stack trace is not
         // lost.
         throw new ServletException("Exception in RequestProcessor.processActionPerform", cause == null ? twe : cause);
      }
   }


   protected void processForwardConfig(
       final HttpServletRequest request, final HttpServletResponse response, final ForwardConfig forward)
      throws IOException, ServletException
   {
      try
      {
         // Forwarding also runs in its own transaction, separate from the one around the action.
         new TXCommand()
         {
            protected Object doInTransaction() throws AlraNoException
            {
               try
               {
                  RequestProcessor.super.processForwardConfig(request, response, forward);
                  return null;
               }
               catch (Exception e)
               {
                  throw new AlraNoException("Exception calling struts' RequestProcessor.processForwardConfig", e);
               }
            }
         }.execute();
      }
      catch (AlraNoException twe)
      {
         Throwable cause = twe.getCause();
         if (cause instanceof IOException)
         {
            throw (IOException)cause;
         }
         if (cause instanceof ServletException)
         {
            throw (ServletException)cause;
         }
         throw new ServletException("Exception in RequestProcessor.processForwardConfig", cause == null ? twe : cause);
      }
   }


   /**
    * Sets up localization and, for an authenticated request, initializes the user session.
    * @param request The request object.
    * @param response The response object.
    * @return Whether or not to continue processing the request.
    */
   protected boolean processPreprocess(final HttpServletRequest request, final HttpServletResponse response)
   {
      try
      {
         // Localization runs for every request, authenticated or not; it returns early once the
         // session holds installedLocales.
         initLocalization(request, response);
      }
      catch (LoginException e1)
      {
         // A LoginException is only logged and processing continues, while a AlraNoException
         // stops the request.
         log.error("Failed to login internal user. Check your 99Local settings. AlraNo will still work, " +
           "but you might get unexpected visual behavior.", e1);
      }
      catch (AlraNoException e)
      {
         log.error("Could not pass initialization. Verify your localization settings.", e);
         return false;
      }

      if (request.getUserPrincipal() != null)
      {
         Boolean ok = null;
         try
         {
            // The login check runs in a transaction; on failure the request is forwarded to
            // /error.jsp and false is returned so Struts stops processing.
            ok = (Boolean) new TXCommand()
            {
               protected Object doInTransaction() throws AlraNoException
               {

                  if (checkLogin(request, response))
                  {
                     return Boolean.TRUE;
                  }
                  else
                  {
                     try
                     {
                        request.getRequestDispatcher("/error.jsp").forward(request, response);
                     }
                     catch (ServletException e)
                     {
                        log.error("ServletException forwarding to error.jsp", e);
                        // Forwarding errors become RuntimeExceptions because doInTransaction may
                        // only throw AlraNoException.
                        throw new RuntimeException(e);
                     }
                     catch (IOException e)
                     {
                        log.error("IOException forwarding to error.jsp", e);
                        throw new RuntimeException(e);
                     }
                  }
                  return Boolean.FALSE;
               }
            }.execute();
         }
         catch (AlraNoException e)
         {
            log.error("Exception in processPreprocess", e);
         }
         // If the transaction failed, ok stays null and the request is stopped.
         return ok != null && ok;
      }
      else
      {
         return true;
      }
   }


   /**
    * This methods sets all sorts of stuff in the user session when a user is first logged in.
    *
    * @param req  The HttpRequest object.
    * @param res  The HttpResponse object.
    * @return Whether to continue with processing request.
    */
   private boolean checkLogin(HttpServletRequest req, HttpServletResponse res)
   {
      HttpSession session = req.getSession();
      SessionHelper sessionHelper = new SessionHelper(session);

      // Everything below runs once per session: the session user is set here, so later requests
      // skip straight to returning true. A failed step clears the user, so the next request retries.
      if (sessionHelper.getUser() == null)  // ...this condition should be satisfied whenever a user session is first established
      {
         boolean alertOnAssignAndRun = true;
         User user;
         try
         {
            user = UserGroupAPIHelper.getInstance().getCurrentUser();
            // The user is stored as the logged-in and the assumed user at once; both start equal.
            sessionHelper.setUserId(user.getUserID());
            sessionHelper.setUser(user);
            sessionHelper.setLoggedInUser(user);
            sessionHelper.setAssumedUser(user);
         }
         catch (Exception e)
         {
            log.error("UserGroupAPIHelper.getInstance() returned null.", e);
            req.setAttribute("errorMessage", "No user found");
            return false;
         }
         Map<String, Cookie> cookiesByName = readCookies(req);
         UserPreference userPreference = (UserPreference)session.getAttribute("userPreference");

         if (userPreference == null)
         {
            userPreference = new UserPreference();
         }
         // Set to true here and overwritten from the user's stored attributes in
         // processUserAttributes.
         userPreference.setAlertOnAssignAndRun(alertOnAssignAndRun);
         TimeZone userTimeZone = getUserTimezone(cookiesByName);
         userPreference.setTimeZone(userTimeZone);
         session.setAttribute("com.alvilin.SESSION_UID_KEY", new BigDecimal(user.getUserID()));
         session.setAttribute("userPreference", userPreference);
         session.setAttribute("com.alvilin.SESSION_TZ_KEY", userTimeZone);

         try
         {
            // Must run before the date format is built, since it stores the user's locale in the
            // session under the Struts locale key read next.
            processUserAttributes(req, res, userPreference);
         }
         catch (AlraNoException e)
         {
            log.error("Could not process user attributes.", e);
            sessionHelper.setUser(null);
            req.setAttribute("errorMessage", "Could not process user attributes.");
            return false;
         }
         Locale userLocale = (Locale) req.getSession().getAttribute("org.apache.struts.action.LOCALE");
         // Each session gets its own DateFormat built from the user's timezone and locale.
         session.setAttribute("com.alvilin.SESSION_DATEFORMAT_KEY", getDateFormat(userTimeZone, userLocale));

         List<String> roleMembers;
         try
         {
            // initialize the current user's role membership
            roleMembers = SecurityDelegateFactory.getInstance().newInstance().initializeNewLogin(userPreference);
         }
         catch (Exception e)
         {
            log.error("SecurityDelegateFactory.getInstance().newInstance().initializeNewLogin(userPreference)", e);
            sessionHelper.setUser(null);
            req.setAttribute("errorMessage", "Error initializing login.");
            return false;

         }
         session.setAttribute("com.alvilin.USER_ROLE_MEMBERSHIP", roleMembers);

         ThunderdomeMarker.todo("THU-1558");
         // Ad hoc reports are always disabled for the session, stored as the string "false".
         session.setAttribute("com.alvilin.SESSION_ENABLE_ADHOC_REPORTS_KEY", "false");
      }

      return true;
   }

   private void initLocalization(HttpServletRequest req, HttpServletResponse res) throws LoginException, AlraNoException {
   	  if(req.getSession().getAttribute("installedLocales") != null){
		if(log.isDebugEnabled()){
 		   log.debug("initLocalization -- Localizations alreayd setup");
   		}
 		return ;
 	  }
      if(log.isDebugEnabled()){
      	log.debug("entering " + this.getClass().getName() + ".initLocalization method");
      	log.debug("    can user chose locale boolean:" +LocaleUtil.CAN_USER_CHOOSE_LOCALE );
      	log.debug("    can user chose locale string:" +LocaleUtil.CAN_USER_CHOOSE_LOCALE_STR );
      }
      SessionHelper sessionHelper = new SessionHelper(req.getSession());
      // The JBoss login context is only set up for a request with no session user and no principal
      // on the JBOSS405 platform.
      if (sessionHelper.getUser() == null &&
             req.getUserPrincipal() == null && ApplicationServerPlatform.JBOSS405.equals(ApplicationServerPlatform.valueOfFromProperty())) {
         // logged on with no tw user, no security domain user, and we're running jboss
          JBossSecurityHandler.initLoginContext();
      }

      // Save all installed locales in the session
      java.util.List installedLocales = TWResourceBundleGroupFactory.getInstance().getAvailableLocales(LegacyUtils.getLegacyPortalVersioningContext(),
                          TWConfiguration.getInstance().getServer().getPortal().getPortalResourceBundleGroupName());
      req.getSession().setAttribute("installedLocales", installedLocales);

	  Locale userLocale = (Locale) req.getSession().getAttribute("org.apache.struts.action.LOCALE");
	  // A locale already in the session wins; otherwise one is chosen from the request against the
	  // installed locales.
	  if(userLocale == null){
		//  default locale not set. Try to set the locale preference
         userLocale = LocaleUtil.chooseLocale(req, installedLocales);
	  }
	  req.getSession().setAttribute("org.apache.struts.action.LOCALE" ,  userLocale);

      // Save resulted locale into cookies so next time user enters website we will
      // remember locale from previous session and it could be used as preference.
      if(log.isDebugEnabled()){
      	log.debug("   saving locale to cookies ["+userLocale+"]");
      }
      LocaleUtil.saveLocaleToCookies(userLocale ,req, res);
   }

   private void processUserAttributes(HttpServletRequest req, HttpServletResponse resp, UserPreference userPreference) throws AlraNoException {
      Locale locale = null;
      Locale defaultLocale = TWResourceBundleGroupFactory.getInstance().getDefaultLocale(LegacyUtils.getLegacyPortalVersioningContext(),
              TWConfiguration.getInstance().getServer().getPortal().getPortalResourceBundleGroupName());
      SessionHelper sessionHelper = new SessionHelper(req.getSession());
      User user = sessionHelper.getUser();
      long userID = user.getUserID();
      try
      {
         // The attributes map is written back at the end, so defaults filled in here are persisted
         // for the user.
         Map<String, String> userAttributes = SecurityDelegateFactory.getInstance().newInstance().getUserAttributes(
                 ID.get(POType.User, new BigDecimal(userID)));
         String alertOnAssignAndRunStr = userAttributes.get("Alert On Assign And Run");
         boolean alertOnAssignAndRun = true;
         if (alertOnAssignAndRunStr != null)
         {
            alertOnAssignAndRun = alertOnAssignAndRunStr.equalsIgnoreCase("true");
         } else
         {
            // A missing flag is stored as "true", matching the default used above.
            userAttributes.put("Alert On Assign And Run", "true");
         }
         userPreference.setAlertOnAssignAndRun(alertOnAssignAndRun);

         // Populate Locale object for user based on user preference.
         if(LocaleUtil.CAN_USER_CHOOSE_LOCALE){
            // user could choose locale. Save it in userttributes
            locale = (Locale) req.getSession().getAttribute("org.apache.struts.action.LOCALE");
            if(locale == null){
               locale = defaultLocale;
               log.warn("Can't determine selected by user locale from cookie of browser prefs. Select default: "+locale.toString());
            }
         } else {
            String localeStr = userAttributes.get("Locale");
            if (log.isDebugEnabled())
            {
               log.debug(">> locale for user is "+locale);
            }
            if(localeStr == null){
               locale = defaultLocale;
               log.warn("CAN_USER_CHOOSE_LOCALE flag is set to false but user don't have 'locale' attribute defined. select default: "+locale.toString());
            } else{
               // The stored string holds language, country and variant, as written by
               // locale.toString() below.
               locale = LocaleUtil.parseLocale(localeStr);
            }
         }
         req.getSession().setAttribute("org.apache.struts.action.LOCALE", locale);

         // Save resulted locale into cookies so next time user enters website we will 
         // remember locale from previous session and it could be used as pereference. 
         LocaleUtil.saveLocaleToCookies(locale, req, resp);
         userAttributes.put("Locale", locale.toString());//to set in userattrubutes
         SecurityDelegateFactory.getInstance().newInstance().setUserAttributes(
                 ID.get(POType.User, BigDecimal.valueOf(userID)), userAttributes);
      }
      catch (AlraNoException e)
      {
         // Errors here are only logged, so checkLogin still goes on and returns true.
         log.error("AlraNoException in checkForLoginProcess(HttpServletRequest req)" + e);
      }
   }

   /**
    * Reads the user's timezone from the 'timezone' cookie, falling back to the server's timezone.
    *
    * @param cookiesByName Map of cookies keyed by name.
    * @return user's timezone
    */
   private TimeZone getUserTimezone(Map<String, Cookie> cookiesByName)
   {
      Cookie tzCookie = cookiesByName.get("timezone");
      if (tzCookie != null)
      {
         try
         {
            String tzString = tzCookie.getValue();

            // from the web side of the user
            TimeZone tz = TimeZone.getTimeZone(tzString);
            log.debug("Got timezone ID '" + tzString + "'; using timezone " + tz);
            return tz;
         }
         catch (Exception e)
         {
            log.error("Exception getting user's timezone; using server's timezone for this session.", e);
         }
      }
      else
      {
         log.warn("Couldn't get 'timezone' cookie; using server's timezone for this session.");
      }
      // The server's default timezone, taken once when the class is loaded.
      return defaultTimezone;
   }

   /**
    * This method reads all cookies into a treemap and returns it.
    * @param request  The HttpServletRequest object.
    * @return Treemap of all cookies, keyed off of the cookie name.
    */
   private Map<String, Cookie> readCookies(HttpServletRequest request)
   {
      Map<String, Cookie> cookieMap = new TreeMap<String, Cookie>();
      Cookie[] cookies = request.getCookies();
      // getCookies returns null when the request has no cookies; the map is then empty. For
      // duplicate names the last cookie wins.
      if (cookies != null)
      {
         for (Cookie cookie : cookies)
         {
            cookieMap.put(cookie.getName(), cookie);
         }
      }

      return cookieMap;
   }
   /**
    * Creates a new DateFormat per call, since DateFormat instances aren't thread safe.
    */
   private DateFormat getDateFormat(TimeZone userTimeZone,Locale userLocale)
   {     
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT,userLocale);
      df.setTimeZone(userTimeZone);
      return df;
   }
}
