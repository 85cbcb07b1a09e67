package com.alvilin.servlet.util.manager;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.User;
import com.alvilin.client.persistence.UserAttribute;
import com.alvilin.client.persistence.UserAttributeDefinition;
import com.alvilin.client.persistence.UserAttributeFactory;
import com.alvilin.client.persistence.UserFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.TXCommand;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.CacheManager;
import com.alvilin.servlet.util.LswRequestWrapper;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/** UserSettingChangeRM
*
**/
public class UserSettingChangeRM extends RequestManager {
   /**
    * Form fields named with this prefix plus a definition id carry the attribute values, e.g.
    * zAttrName_12.
    */
   private static final String Z_ATTR_NAME_PREFIX = "zAttrName_";
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(
            UserSettingChangeRM.class.getName());
   public static String getCacheKey() {
      return "UserSetting.Change";
   }
   /**
    * Constructor.
    *
    * @param cx ServletContext
    */
   public UserSettingChangeRM(ServletContext cx) {
      super();
   }
   /**
    * Request Manager. Calls executeAdd to store the user attributes.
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

      // Only a non-null message means failure; executeAdd throws rather than returning one.
      if ((res = executeAdd(cx, req)) != null) {
         RequestManager.Result r = new RequestManager.Result(null, res);
         r.addparam.put("zUserId", req.getParameter("zUserId"));
         r.addparam.put("zUserName", req.getParameter("zUserName"));
         r.addparam.put("zFullName", req.getParameter("zFullName"));
         r.addparam.put("zCalendar", req.getParameter("zCalendar"));
         r.addparam.put("zUpdate", "true");
         r.addparam.put("zRetDone", req.getParameter("zRetDone"));
         r.addparam.put("zFilter", req.getParameter("zFilter"));
         return r;
      }
      else {
         // Both caches are reset after a successful save so later reads see the new attributes.
         CacheManager.resetCache("UserCache");
         CacheManager.resetCache("ProfileCache");
      }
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
      req.getParameter("zCalendar");
      // Maps each definition id to its name so form fields can be keyed by attribute name.
      Map attrDefIdToName = new HashMap();
      try {
         // The definitions the server runs with (its runtime list, as SecurityDelegate reads them)
         List attrDefinitions = SecurityDelegateFactory.getInstance().newInstance().
                  listUserAttributeDefinitions();
         if (attrDefinitions != null) {
            Iterator iter = attrDefinitions.iterator();
            while (iter.hasNext()) {
               UserAttributeDefinition current = (UserAttributeDefinition)
                        iter.next();
               attrDefIdToName.put(current.getId(), current.
                        getName());
            }
         }
      }
      catch (Exception e) {
         throw new LswServletException(logCat, e.getMessage(), e);
      }
      //Get the form fields with this prefix
      final HashMap attributes = new HashMap();
      Enumeration enumer = req.getParameterNames();
      while (enumer.hasMoreElements()) {
         String param = (String)enumer.nextElement();
         if (param.startsWith(Z_ATTR_NAME_PREFIX)) {
            String id = param.substring(Z_ATTR_NAME_PREFIX.length());
            // The suffix is the definition's id in its external form (ID.toExternalString); an id
            // with no matching definition gives a null name.
            String name = (String)attrDefIdToName.get(ID.fromExternalString(id));
            String value = req.getParameter(Z_ATTR_NAME_PREFIX + id);
            //skip attributes whose definition is missing or whose name is blank
            if (name != null && name.trim().length() > 0) {
               attributes.put(name, value);
            }
         }
      }
      try {
         // Removing the old attributes and writing the new ones run in one transaction, so a
         // failure leaves the previous set in place.
         new TXCommand() {
            protected Object doInTransaction() throws AlraNoException {
               User uDelegate = UserFactory.getInstance().
                        findByPrimaryKey(ID.get((POType.WithNumericID) POType.User, new BigDecimal(usrId)));
               //remove the user's non-special attributes, then set the
               //attributes specified in the form
               Collection attrs = UserAttributeFactory.getInstance().
                        findByUser(uDelegate.getUserId());
               Iterator it = attrs.iterator();
               while (it.hasNext()) {
                  UserAttribute attr = (UserAttribute)it.next();
                  UserAttributeDefinition definition = SecurityDelegateFactory.getInstance().
                           newInstance().getUserAttributeDefinition(attr.getUserAttrDefId());
                  // Special attributes are kept; all other existing attributes are removed before
                  // the form's set is written.
                  if (!UserAttribute.
                           isSpecial(definition.getName())) {
                     UserAttributeFactory.getInstance().remove(attr);
                  }
               }
               // Only attributes submitted on the form are written, so an attribute left off the
               // form stays removed.
               SecurityDelegateFactory.getInstance().newInstance().
                        setUserAttributes(uDelegate.getUserId(),
                                          attributes);
               return null;
            }
         }
               .execute();
         return null;
      }
      catch (Exception e) {
         // Failures are thrown, not returned as a message, so execute never takes its error-result
         // branch for them.
         throw new LswServletException(logCat, e.getMessage(), e);
      }
   }
}
