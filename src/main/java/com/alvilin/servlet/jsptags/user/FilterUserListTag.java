/*
 * Runs its body once for each user returned by the security delegate's filtered listing, in the
 * order the list holds them, and exposes the current user to nested tags through getUser.
 * doStartTag fetches the list with the zFilter value and moves to the first entry. doAfterBody
 * writes the body output and advances. index, users and user carry state between these calls.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.core.UserInfo;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.UserContext;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * <strong>FilterUserList</strong> iterates over a filtered list of user information objects.
 */
public class FilterUserListTag extends ContextBodyTagSupport implements UserContext {
   public static final String fileVersion
           = "#%#Id#%#";

   private static final Category logCat = Logger.getLogger( FilterUserListTag.class.getName() );
   public static final String TAG_NAME = "FilterUserList";

   private int index = -1;
   private List users = null;
   private UserInfo user = null;
   public static final String ATTR_FILTER = "zFilter";

   public static final String[] ATTRIBUTE_NAMES = new String[]{ATTR_FILTER};
   /**
    * Set only through setZFilter, with no getStringValue fallback, so an unset attribute passes
    * null to listUsersWithFilter.
    */
   private String filter = null;

   public void setZFilter(String f) {
     filter = f;
   }

   public String  getZFilter() {
     return filter;
   }

   public int doStartTag() throws JspException {
      try {
	   users = SecurityDelegateFactory.getInstance().newInstance().listUsersWithFilter(getZFilter());
      } catch ( Exception e ) {
         // Any exception from creating the delegate or from the listing is reported with no
         // message arguments.
         throwException( logCat, "servlet.jsptags.intluserlist", "2" );
      }
      index = -1;
      return locateNextUser();
   }

   public int doEndTag() throws JspException {
         return EVAL_PAGE;
   }

   public void release() {
      users = null;
      user = null;
      // The filter is cleared as well, so a reused instance never keeps the previous page's
      // criteria.
      filter = null;
   }

   public int doAfterBody() throws JspException {
      writeLastBodyContent( logCat );
      return locateNextUser();
   }

   /**
    * The index moves first. For a list of two users the passes use 0 and 1, and the third call
    * returns SKIP_BODY. An empty list skips the body at once.
    */
   private int locateNextUser() throws LswTagException {
      index++;
      // A null list means the fetch did not produce a result.
      if ( users == null ) {
	 throwException( logCat, "servlet.jsptags.intluserlist", "3" );
      }
      if ( index < users.size() ) {
	 // Each element is cast, so the list must hold only UserInfo objects.
	 user = (UserInfo) users.get( index );
         return EVAL_BODY_AGAIN;
      }
      return SKIP_BODY;
   }

   /**
    * Get this tag's CONSTANT tag name
    */
   public String getTagName() {
      return TAG_NAME;
   }

   public UserInfo getUser() throws LswTagException {
      return user;
   }
}
