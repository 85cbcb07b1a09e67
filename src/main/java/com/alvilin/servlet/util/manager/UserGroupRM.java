package com.alvilin.servlet.util.manager;

import com.alvilin.client.delegate.InternalGroupsDelegateFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.ExceptionHandler;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.ActionTokens;
import com.alvilin.servlet.util.CacheManager;
import com.alvilin.servlet.util.GroupCache;
import com.alvilin.servlet.util.LswRequestWrapper;

import java.math.BigDecimal;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Updates a user group's name, description and parent from the group form.
 */
public class UserGroupRM extends RequestManager {
   private static final Category log = Logger.getLogger(UserGroupRM.class.getName());
   public static String getCacheKey() {
      return "Group.Change";
   }
   /**
   *
   * @param cx
   */
   public UserGroupRM(ServletContext cx) {
      super();
   }
   /**
    * Check that the Group name is acceptable, i.e.:
    *    - composed of valid characters
    *
    * @param name String group name
    * @return null or error message if group name incorrect
    */
   public String checkGroupname(String name) {
      //check that the group name is composed of valid chars
      if (StringUtilities.containsIllegalChar(name)) {
         return MessageCache.getInstance().getMessage(
                  "servlet.util.manager.Group.Invalid_user_char",
                  name);
      }
      return null; //name is ok
   }
   /**
    * Request Manager. Calls executeAdd when the action is 'add' and the action token is still live.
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
      if (log.isDebugEnabled())
         log.debug("EXECUTING UserGroupRM");
      String action = req.getParameter("zAction");
      String actionToken = req.getParameter("zActionToken");
      if (log.isDebugEnabled())
         log.debug("EXECUTING UserGroupRM action=" + action + " actionToken=" + actionToken);
      // The token is killed before any work is done, so a resubmitted form is not applied twice.
      if (ActionTokens.get(req.getRequest().getSession()).isTokenLive(actionToken)) {
         ActionTokens.get(req.getRequest().getSession()).killToken(actionToken);
         // Only "add" does any work; a null action throws a NullPointerException here.
         if (action.equals("add")) {
            String res;

            // A non-null string is an error message, so the form fields are echoed back to refill
            // the form.
            if ((res = executeAdd(cx, req)) != null) {
               RequestManager.Result r = new RequestManager.Result(null, res);
               r.addparam.put("zGroupId", req.getParameter("zGroupId"));
               r.addparam.put("zName", req.getParameter("zName"));
               r.addparam.put("zDescription", req.getParameter("zDescription"));
               r.addparam.put("zParent", req.getParameter("zParent"));
               r.addparam.put("zCalendar", req.getParameter("zCalendar"));
               // zView is passed as the full value array because it may hold several values.
               r.addparam.put("zView", req.getParameterValues("zView"));
               r.addparam.put("zActionReturn", req.getParameter("zActionReturn"));
               r.addparam.put("zRetDone", req.getParameter("zRetDone"));
               return r;
            }
            else {
               // The group cache is reset only after a successful update.
               CacheManager.resetCache("GroupCache");
               return new RequestManager.Result(null, null);
            }
         }
      }
      // A dead token or an action other than "add" does nothing and just returns to the list.
      RequestManager.Result r = new RequestManager.Result(null, null);
      r.addparam.put("zRetDone", req.getParameter("zRetDone"));
      r.addparam.put("zFilter", req.getParameter("zFilter"));
      return r;
   }
   public String executeAdd(ServletContext cx,
                            LswRequestWrapper req) throws LswServletException {
      String id = req.getParameter("zGroupId");
      String name = req.getParameter("zName");
      String description = req.getParameter("zDescription");
      String zParent = req.getParameter("zParent");
      req.getParameter("zCalendar");
      req.getParameter("zActionReturn");
      if (log.isDebugEnabled())
         log.debug("Changing group = " + id);
      try {
         // The stored group is changed, so that saving it updates its row. A missing or non-numeric
         // zGroupId throws here and comes back as an error message from the catch.
         UserGroup userGroup = UserGroupFactory.getInstance().findByPrimaryKey(
                  ID.get((POType.WithNumericID) POType.UserGroup,new BigDecimal(id)));
         userGroup.setName(name);
         userGroup.setDisplayName(name);
         userGroup.setDescription(description);
         BigDecimal parentId = null;
         // A blank or "0" parent means no parent, so a null id is passed.
         if (zParent != null && zParent.trim().length() > 0 && !zParent.trim().equals("0")) {
            parentId = new BigDecimal(zParent);
         }
         userGroup.setParentGroupId(ID.get((POType.WithNumericID) POType.UserGroup,parentId));

         // update in database
         InternalGroupsDelegateFactory.getInstance().newInstance().updateInternalGroup(userGroup);

         // update in cache
         UserGroup cachedGroup = GroupCache.getGroup(new BigDecimal(id));
         // A cached copy is updated in place; if the group is not cached, the cache is left alone.
         if (cachedGroup != null) {
            cachedGroup.setName(userGroup.getName());
            cachedGroup.setDescription(userGroup.getDescription());
            cachedGroup.setParentGroupId(userGroup.getParentGroupId());
         }

         return null;
      }
      catch (Exception re) {
         // Errors are turned into a message string and not thrown, so execute can redisplay the
         // form.
         AlraNoException twe = ExceptionHandler.returnProcessedException(log,re);
         return twe.getMessage();
      }
   }
}
