/*
 * Request manager registered under the key Session.Logout; its execute reads nothing from the
 * request, writes nothing to the response and returns null to its caller.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class SessionLogoutRM extends RequestManager {

  public static final String fileVersion = "#%#Id#%#";

  public static final Category logCat = Logger.getLogger(SessionLogoutRM.class.getName());
  /**
   * Matches a request with zObject Session and zActivity Logout, the way RequestManagerCache
   * composes its lookup keys.
   */
  public static String getCacheKey() {
    return "Session.Logout";
  }

  public SessionLogoutRM(ServletContext context){
    super();
  }

  /* (non-Javadoc)
   * @see com.alvilin.servlet.util.manager.RequestManager#execute(javax.servlet.ServletContext, com.alvilin.servlet.util.LswRequestWrapper, javax.servlet.http.HttpServletResponse)
   */
  public Result execute(ServletContext context, LswRequestWrapper wrapper, HttpServletResponse response) throws LswServletException {
	  return null;
  }

}
