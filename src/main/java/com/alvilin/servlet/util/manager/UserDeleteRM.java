package com.alvilin.servlet.util.manager;

import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/** UserDeleteRM
*
**/
public class UserDeleteRM extends RequestManager {
   public static String getCacheKey() {
      return "User.Delete";
   }
   public static final String fileVersion = "#%#Id#%#";
   public static final Category logCat = Logger.getLogger(
            UserDeleteRM.class.getName());
   /**
       Constructor
    */
   public UserDeleteRM(ServletContext cx) {
      super();
   }
   /**
    * Request Manager. Only logs the ids of the users to delete.
    *
    * @param cx ServletContext
    * @param req LswRequestWrapper
    * @return always null
    * @throws LswServletException ServletException
    */
   public RequestManager.Result execute(ServletContext cx,
                                        LswRequestWrapper req,
                                        HttpServletResponse res) throws
            LswServletException {
      // A request with no zUserId values gives a null array, and nothing is logged.
      String[] userIds = req.getParameterValues("zUserId");
      // Only logs the ids; no user is removed here.
      for (int i = 0; userIds != null && i < userIds.length; i++)
         logCat.debug("Deleting user " + userIds[i]);
      // Returns null, not a Result, so the caller has to accept a null result.
      return null;
   }

}
