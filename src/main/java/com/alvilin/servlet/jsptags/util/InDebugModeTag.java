/*
 * Works out whether debug output is allowed for the current user, exposes the answer through
 * isTrue, and always evaluates the body. Debug must be enabled in server configuration. Then, if
 * no debug role is configured, everyone is allowed. Otherwise the session's role membership list
 * must contain that role.
 */
package com.alvilin.servlet.jsptags.util;

import com.alvilin.core.config.TWConfiguration;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class InDebugModeTag extends ContextTagSupport implements BooleanContext
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(InDebugModeTag.class);

   public static final String TAG_NAME = "InDebugMode";

   public static final String[] ATTRIBUTE_NAMES = new String[] {};

   private boolean itsTrue = false;

   public int doStartTag() throws JspTagException
   {
      // The flag is reset first because a tag instance can be reused, and a true result from an
      // earlier use must not carry into this request.
      itsTrue = false;
      if (TWConfiguration.getInstance().getServer().getDebug().isEnabled())
      {
         String roleName = TWConfiguration.getInstance().getServer().getDebug().getDebugRole();
         if (roleName == null)
         {
            itsTrue = true;
         }
         else
         {
            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
            // Expects the session to hold a list of role names under this key. For example, role
            // admin with list [user, admin] gives true.
            List memberRoles = (List) request.getSession().getAttribute("com.alvilin.USER_ROLE_MEMBERSHIP");
            if (memberRoles.contains(roleName))
            {
               itsTrue = true;
            }
         }
      }
      return TagSupport.EVAL_BODY_INCLUDE;
   }


   public void release()
   {
      itsTrue = false;
      super.release();
   }

   public String getTagName()
   {
      return TAG_NAME;
   }

   public boolean isTrue() {
      return itsTrue;
   }
}
