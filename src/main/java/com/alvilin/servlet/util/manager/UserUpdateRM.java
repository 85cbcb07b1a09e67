package com.alvilin.servlet.util.manager;

import com.alvilin.psapi.data.User;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Request manager for the "User.Update" request; it fills a User from the request parameters and
 * returns a null Result.
 */
public class UserUpdateRM extends RequestManager
{
   public static final String fileVersion =
         "#%#Id#%#";

   /**
    * The key to be used to cache this manager's configuration properties
    *
    * @return The configuration cache key
    */
   public static String getCacheKey()
   {
      return "User.Update";
   }

   public static final Category logCat =
         Logger.getLogger(UserUpdateRM.class.getName());

   private AutoMapper autoMapper = null;

   public UserUpdateRM(ServletContext app)
   {
      super();
   }

   /**
    * This is where all the work for this request is done
    *
    * @param wrapper
    * @param response
    * @throws com.alvilin.servlet.exceptions.LswServletException
    */
   public Result execute(
         ServletContext app,
         LswRequestWrapper wrapper,
         HttpServletResponse response
   ) throws LswServletException
   {
      // Unsynchronized check so later requests skip the lock; buildAutoMapper checks again under
      // the lock, so two racing first requests build only one mapper.
      if (autoMapper == null)
         buildAutoMapper();

      User user = new User();
      // The mapper is built for User.class, so it must be given a User as the target.
      autoMapper.map(user, wrapper);

      if (logCat.isDebugEnabled()) logCat.debug(user.toString());

      return null;
   }

   /**
    * Build the auto mapper.
    */
   synchronized private void buildAutoMapper()
         throws LswServletException
   {
      // Second check under the lock: another thread may have built the mapper while this one
      // waited.
      if (autoMapper != null)
         return;

      autoMapper = new AutoMapper(User.class);

      if (logCat.isDebugEnabled())
         logCat.debug(autoMapper.toString());
   }
}
