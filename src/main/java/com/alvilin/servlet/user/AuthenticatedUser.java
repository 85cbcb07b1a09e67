/*
 * Contract for a signed-in user's role checks against the current request, plus a session key
 * constant equal to the interface's fully qualified name.
 */
package com.alvilin.servlet.user;

import javax.servlet.http.HttpServletRequest;

public
interface
AuthenticatedUser
   {
   public static final
     String
   SESSION_KEY = AuthenticatedUser.class.getName();

   public
   boolean
   userCanPlayRole (HttpServletRequest request, String pid);

   public
   boolean
   userCanPlayAnyRole (HttpServletRequest request, String [] pids);
   }
