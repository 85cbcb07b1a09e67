/*
 * Handles entry of an organization-management license key. When zActivate is present, it joins the
 * five zKeyPart fields into one key, checks that key, and for a valid key asks the client services
 * delegate to enable the org-management SKU. The outcome goes back as zPassed in the result's
 * addparam map; without zActivate, an empty result is returned.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;
import com.alvilin.util.UserOrgLicenseChecker;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class OrgMgmtActivateOrgRM extends RequestManager {

  public static final String fileVersion = "#%#Id#%#";

  public static final Category logCat = Logger.getLogger(OrgMgmtActivateOrgRM.class);
  public static String getCacheKey() {
    return "UserOrg.OrgMgmtAct";
  }

  public OrgMgmtActivateOrgRM(ServletContext context){
    super();
  }

  /* (non-Javadoc)
   * @see com.alvilin.servlet.util.manager.RequestManager#execute(javax.servlet.ServletContext, com.alvilin.servlet.util.LswRequestWrapper, javax.servlet.http.HttpServletResponse)
   */
  public RequestManager.Result execute(ServletContext context, LswRequestWrapper wrapper, HttpServletResponse response) throws LswServletException {
    StringBuffer key = new StringBuffer(25);
    
    if (wrapper.getParameter("zActivate") != null) {
      // Parts are appended in order from 1 to 5 with no separator, so parts AB and CD become ABCD.
      for (int i = 1; i <= 5; i ++) {
        key.append(wrapper.getParameter("zKeyPart" + i));
      }
      if (logCat.isDebugEnabled()) logCat.debug("Org mgmmt key accepted for validation.");
      try {
        // Carries no page name or message, only the zPassed parameter.
        RequestManager.Result res = new RequestManager.Result(null, null);
        if (validateAndEnable(key.toString())) {
          if (logCat.isDebugEnabled()) logCat.debug("Org mgmmt key passed validation.");
          res.addparam.put("zPassed", "true");
        }
        else {
          if (logCat.isDebugEnabled()) logCat.debug("Org mgmmt key FAILED validation.");
          res.addparam.put("zPassed", "false");
        }
        return res;
      }
      catch (AlraNoException e) {
        throw new LswServletException(logCat, e);
      }
    }
    return new RequestManager.Result(null, null);
  }
  

  /**
   * Returns false when the key fails the license check, without calling the delegate; otherwise
   * the delegate's enable result decides, so a valid key can still yield zPassed false.
   */
  private boolean validateAndEnable(String key) throws AlraNoException {
    if (UserOrgLicenseChecker.isValid(key)) {
      return ClientServicesDelegateFactory.getInstance().newInstance().enableOrgManagementSKU();
    }
    return false;
  }
}
