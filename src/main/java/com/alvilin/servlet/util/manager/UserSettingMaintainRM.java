/*
 * Turns a user-settings form post into a change to one provider user's disabled flag. execute
 * calls executeAdd, which reads zUserId and zIsDisabled, loads the provider user through a new
 * security provider delegate, sets the flag and saves the user. A non-null string from executeAdd
 * is taken as an error message, while failures inside its try block are thrown as
 * LswServletException. Both results returned by execute carry zRetDone and zFilter so the caller
 * can go back to its filtered page.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.delegate.SecurityProviderDelegate;
import com.alvilin.client.delegate.SecurityProviderDelegateFactory;
import com.alvilin.client.persistence.ProviderUser;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;

import java.math.BigDecimal;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/** UserSettingMaintainRM
*
**/
public class UserSettingMaintainRM extends RequestManager {
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(
            UserSettingMaintainRM.class.getName());
   public static String getCacheKey() {
      return "UserSetting.Maintain";
   }
   /**
    *
    * @param cx
    */
   public UserSettingMaintainRM(ServletContext cx) {
      super();
   }
   /**
    *
    * @param cx ServletContext
    * @param req LswRequestWrapper
    * @return Result with an error message, or with a null message if no error occurred.
    * @throws LswServletException ServletException
    */
   public RequestManager.Result execute(ServletContext cx,
                                        LswRequestWrapper req,
                                        HttpServletResponse response) throws
            LswServletException {
      //get settings data from form
      req.getParameter("zAction");
      String res;

      // On an error message, the form's values go back with the Result, and zUpdate is set to true
      // so the form can be shown again in update mode with what the user entered.
      if ((res = executeAdd(cx, req)) != null) {
         RequestManager.Result r = new RequestManager.Result(null, res);
         r.addparam.put("zUserId", req.getParameter("zUserId"));
         r.addparam.put("zUserName", req.getParameter("zUserName"));
         r.addparam.put("zFullName", req.getParameter("zFullName"));
         r.addparam.put("zModule", req.getParameter("zModule"));
         r.addparam.put("zLogActivity", req.getParameter("zLogActivity"));
         r.addparam.put("zIsDisabled", req.getParameter("zIsDisabled"));
         r.addparam.put("zUpdate", "true");
         r.addparam.put("zRetDone", req.getParameter("zRetDone"));
         r.addparam.put("zFilter", req.getParameter("zFilter"));
         return r;
      }
      // On success only the return page and filter are kept, and the null page name leaves the
      // next page for the caller to choose.
      RequestManager.Result r = new RequestManager.Result(null, null);
      r.addparam.put("zRetDone", req.getParameter("zRetDone"));
      r.addparam.put("zFilter", req.getParameter("zFilter"));
      return r;
   }
   /**
    *
    * @param cx ServletContext
    * @param req LswRequestWrapper
    * @return String Error message. If no error occurred, then null.
    * @throws LswServletException ServletException
    */
   public String executeAdd(ServletContext cx,
                            LswRequestWrapper req) throws LswServletException {
      if (logCat.isDebugEnabled()) {
         logCat.debug("executeAdd(...)");
      }
      final String usrId = req.getParameter("zUserId");
      req.getParameter("zUserName");
      req.getParameter("zFullName");
      String isDisabledString = req.getParameter("zIsDisabled");
      req.getParameter("zModule");
      boolean isDisabled = false;
      // Only "on" (what a checked HTML checkbox sends by default) or "true", in any case, disables
      // the user. A missing parameter, as from an unchecked box, or any other value enables the
      // user.
      if (isDisabledString == null) {
         isDisabled = false;
      }
      else if (isDisabledString.equalsIgnoreCase("on") ||
               isDisabledString.equalsIgnoreCase("true")) {
         isDisabled = true;
      }
      else {
         isDisabled = false;
      }
      try {
         SecurityProviderDelegate securityProvider = SecurityProviderDelegateFactory.getInstance().newInstance();
         // A missing or non-numeric zUserId makes new BigDecimal throw, so the request fails
         // through the catch below with a thrown exception, not a returned message.
         ProviderUser user = securityProvider.getProviderUser(ID.get((POType.WithNumericID) POType.ProviderUser, new BigDecimal(usrId)));
         user.setIsDisabled(isDisabled);
         securityProvider.saveProviderUser(user);
         return null;
      }
      catch (Exception e) {
         throw new LswServletException(logCat, "UserSettingMaintainRM(): Error", e);
      }
   }
}
