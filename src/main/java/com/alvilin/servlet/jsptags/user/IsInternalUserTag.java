/*
 * Boolean context tag for nested tags. doStartTag requires an enclosing UserContext and reports an
 * error through throwException without one, then includes its body. isTrue returns the isInternal
 * field.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.UserContext;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * <strong>IsInternalUser</strong> requires an enclosing user context; its
 * internal flag is never set, so it always evaluates to false.
 */
public class IsInternalUserTag extends ContextTagSupport implements BooleanContext {

   public static final String fileVersion
           = "#%#Id#%#";

   private static final Category logCat = Logger.getLogger( IsInternalUserTag.class.getName() );
   public static final String TAG_NAME = "IsInternalUser";

   private boolean isInternal = false;

   public int doStartTag() throws JspException {
     // The context is only checked for presence; its user is not consulted.
     UserContext usrContext = (UserContext) findEnclosingContext(UserContext.class);
     if(usrContext == null) {
       throwException(logCat,"servlet.jsptags.user", "1", new Object[]{getTagName()});
     }
     return EVAL_BODY_INCLUDE;
   }

   public void release() {
     super.release();
     // Set back to false after super.release, so a pooled instance matches a fresh one.
     isInternal = false;
   }

   public boolean isTrue() { return isInternal; }

   /**
    * Get this tag's CONSTANT tag name
    */
   public String getTagName() {
      return TAG_NAME;
   }

}
