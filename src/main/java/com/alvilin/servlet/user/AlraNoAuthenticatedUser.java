/*
 * A user object whose role checks grant everything: userCanPlayRole and userCanPlayAnyRole return
 * true for any request and any role ids, so a holder of this user passes every role test.
 */
package com.alvilin.servlet.user;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public
class
AlraNoAuthenticatedUser extends AuthenticatedUserBase
   {
   public
   static
   String
   fileVersion = "#%#Id#%#";

   private
   static
   Category
   logCat =
      Logger.getLogger (AlraNoAuthenticatedUser.class.getName ());

   public
   boolean
   userCanPlayRole (HttpServletRequest request, String pid)
      {
      return true;
      }

   public
   boolean
   userCanPlayAnyRole (HttpServletRequest request, String [] pids)
      {
      return true;
      }
   }
