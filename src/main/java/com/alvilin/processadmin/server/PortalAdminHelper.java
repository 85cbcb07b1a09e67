/*
 * Decides whether a servlet path names the admin service by matching it against a fixed set of
 * suffixes.
 */
package com.alvilin.processadmin.server;

import java.util.HashSet;
import java.util.Set;

public class PortalAdminHelper
{
  
  private static Set<String> adminUrls = new HashSet<String>();
  
  static
  {
    adminUrls.add("/ProcessAdmin/ProcessAdminService");
  }
  
  public static boolean isGWTService(String servletPath)
  {
    if (servletPath != null)
    {
      for (String adminUrl: adminUrls)
      {
        // Suffix match lets any leading context path pass.
        if (servletPath.endsWith(adminUrl)) return true;
      }
    }
    return false;
  }

}
