/*
 * Handles cache control requests named by caction and cname. Resetting "POCache" clears the
 * persistence-object caches of both the unversioned and the versioned factories in place. Any
 * other pair is forwarded as a text message through CacheManager, and the Result returned is
 * always empty.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.CacheManager;
import com.alvilin.servlet.util.LswRequestWrapper;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Generic cache management request manager. "caction" defines the action while "cname" defines the
 * cache to be handled by the action.
 */
public class CacheRM extends RequestManager
{
   static public final String fileVersion = "#%#Id#%#";
   public static final Category logCat = Logger.getLogger(CacheRM.class);

   public static String getCacheKey()
   {
      return "Cache.Management";
   }


   public CacheRM(ServletContext context)
   {
   }

   public Result execute(ServletContext context, LswRequestWrapper wrapper, HttpServletResponse response)
      throws LswServletException
   {
      String action = wrapper.getParameter("caction");
      String name = wrapper.getParameter("cname");

      if("POCache".equals(name) && "reset".equals(action))
      {
         AbstractUnversionedPOFactory.clearPoCaches();
         AbstractVersionedPOFactory.clearPoCaches();
      }
      else
      {
         // The message is the action alone, or action:name; e.g. caction=reset with cname=Users
         // sends "reset:Users", and without cname just "reset".
         CacheManager.sendCacheMessage(action + (name != null ? (":" + name) : ""));
      }

      return new Result(null, null);
   }
}
