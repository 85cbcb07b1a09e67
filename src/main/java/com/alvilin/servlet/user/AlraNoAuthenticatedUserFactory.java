/*
 * Factory that builds an AlraNoAuthenticatedUser for any request carrying both the zUserid and
 * zPassword parameters. Only their presence is checked. getUser throws GeneralSecurityException
 * when either one is missing, and otherwise returns a new user on each call.
 */
package com.alvilin.servlet.user;

import java.security.GeneralSecurityException;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public
class
AlraNoAuthenticatedUserFactory extends AuthenticatedUserFactory
   {
   public
   static
   String
   fileVersion = "#%#Id#%#";

   private
   static
   Category
   logCat =
      Logger.getLogger (AlraNoAuthenticatedUserFactory.class.getName ());

   // No other clients can create this object

   protected
   AlraNoAuthenticatedUserFactory ()
      {
      }

   public
   AuthenticatedUser
   getUser (HttpServletRequest request)
      throws
         GeneralSecurityException
      {
      // How do we decide which request parameters define the user id and password?

      String
      userid = request.getParameter ("zUserid");

      String
      password = request.getParameter ("zPassword");

      // Only the user id is logged; the password is read solely for the null check below.
      if (logCat.isDebugEnabled ())
         logCat.debug ("getUser zUserid = " + userid);

      // An empty string still counts as supplied, since only null fails this test.
      if (userid == null || password == null)
         throw new GeneralSecurityException ("Must supply userid and password");

      return new AlraNoAuthenticatedUser ();
      }
   }
