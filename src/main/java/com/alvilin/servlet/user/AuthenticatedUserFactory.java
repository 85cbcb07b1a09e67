/*
 * Abstract source of AuthenticatedUser objects whose concrete class is chosen by deployment
 * configuration. getFactory reads the servlet context init parameter named by
 * AUTHENTICATED_USER_FACTORY, loads that class by name and instantiates it through its no-argument
 * constructor. Every loading failure is wrapped in LswServletException. Subclasses implement
 * getUser to turn a request into a user or throw GeneralSecurityException.
 */
package com.alvilin.servlet.user;

import com.alvilin.servlet.exceptions.LswServletException;

import java.security.GeneralSecurityException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public
abstract
class
AuthenticatedUserFactory
   {
   public
   static
   String
   fileVersion = "#%#Id#%#";

   private
   static
   Category
   logCat =
      Logger.getLogger (AuthenticatedUserFactory.class.getName ());

   public static final
   String
   CONTEXT_KEY = AuthenticatedUserFactory.class.getName ();

   public static final
   String
   AUTHENTICATED_USER_FACTORY = "com.alvilin.AUTHENTICATED_USER_FACTORY";

   public static
   AuthenticatedUserFactory
   getFactory (ServletContext context)
      throws LswServletException
      {
      // For example, the value com.alvilin.servlet.user.AlraNoAuthenticatedUserFactory yields that
      // factory.
      String
      className = context.getInitParameter (AUTHENTICATED_USER_FACTORY);

      if (className == null)
         throw new LswServletException (logCat, "No value for " + AUTHENTICATED_USER_FACTORY + " parameter");

      try
         {
         Class
         klass = Class.forName (className);

         // A new factory is created on every call and nothing here caches it, so callers wanting a
         // single instance must keep it themselves.
         return (AuthenticatedUserFactory) klass.newInstance ();
         }
      catch (ClassNotFoundException cnfe)
         {
         throw new LswServletException (logCat, "Could not create AuthenticatedUserFactory", cnfe);
         }
      catch (InstantiationException ie)
         {
         throw new LswServletException (logCat, "Could not create AuthenticatedUserFactory", ie);
         }
      catch (IllegalAccessException iae)
         {
         throw new LswServletException (logCat, "Could not create AuthenticatedUserFactory", iae);
         }
      catch (ClassCastException cce)
         {
         // Reached when the named class loads and instantiates but does not extend
         // AuthenticatedUserFactory.
         throw new LswServletException (logCat, "Class " + className + " not subclass of AuthenticatedUserFactory", cce);
         }
      }

   public abstract
   AuthenticatedUser
   getUser (HttpServletRequest request)
      throws
         GeneralSecurityException;
   }
