/*
 * Runs its body once for each grant-access user that the security delegate lists for the current
 * user preference, and exposes the current user to nested tags through getUser. doStartTag copies
 * the list into an array, sorts it and moves to the first entry. Each doAfterBody writes the body
 * output and advances. index, users and user hold the loop state between these calls.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.core.UserInfo;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.UserContext;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * <strong>GrantAccessUserList</strong> iterates over the grant-access user
 * information objects of the current user, sorted by user name.
 */
public class GrantAccessUserListTag extends ContextBodyTagSupport
        implements UserContext {
   public static final String fileVersion
           = "#%#Id#%#";

   private static final Category logCat = Logger.getLogger( GrantAccessUserListTag.class.getName() );
   public static final String TAG_NAME = "GrantAccessUserList";

   /**
    * Starts at -1 so that the first advance reads element 0.
    */
   private int index = -1;
   private UserInfo users[] = null;
   private UserInfo user = null;
   /**
    * A single stateless comparator shared by all instances; it orders usernames ignoring case,
    * e.g. "ann" before "Bea" before "carl".
    */
   private static PredefinedComparator predefinedComparator = new PredefinedComparator();

   public int doStartTag() throws JspException {
      try {
	   List list = SecurityDelegateFactory.getInstance().newInstance().listGrantAccessUsers(getUserPreference());
           users = (UserInfo[]) list.toArray(new UserInfo[0]);
           // The isDebugEnabled check avoids the logging call when debug output is off.
           if ( logCat.isDebugEnabled() )
              logCat.debug( "Sorting granted users" );
           Arrays.sort(users, predefinedComparator);
      } catch ( Exception e ) {
         // Failures in fetching, converting or sorting, including a null username reached in
         // compare, are reported here with the tag name.
         throwException( logCat, "servlet.jsptags.user", "2", new Object[]{getTagName()} );
      }
      // Reset on every start so that a reused instance restarts at the first user.
      index = -1;
      return locateNextUser();
   }

   public int doEndTag() throws JspException {
         return EVAL_PAGE;
   }

   public void release() {
      users = null;
      user = null;
   }

   public int doAfterBody() throws JspException {
      writeLastBodyContent( logCat );
      return locateNextUser();
   }

   /**
    * Increments before reading. Two users give passes at indices 0 and 1, and the third call
    * returns SKIP_BODY. Zero users skip the body entirely.
    */
   private int locateNextUser() throws LswTagException {
      index++;
      // A null array means loading produced no result.
      if ( users == null ) {
	 throwException( logCat, "servlet.jsptags.user", "4" );
      }
      if ( index < users.length ) {
	 user = users[ index ];
         return EVAL_BODY_AGAIN;
      }
      return SKIP_BODY;
   }

   /**
    * After the last pass this still returns the final user located.
    */
   public UserInfo getUser() throws LswTagException {
      return user;
   }

   /**
    * Get this tag's CONSTANT tag name
    */
   public String getTagName() {
       return TAG_NAME;
    }

   /**
    * Compares only usernames, so users whose names differ only in case rank as equal, and
    * Arrays.sort keeps their listed order.
    */
   private static class PredefinedComparator implements Comparator {
      public int compare(Object o1, Object o2) {
         return ((UserInfo)o1).getUsername().compareToIgnoreCase(((UserInfo)o2).getUsername());
      }
   }
   
}
