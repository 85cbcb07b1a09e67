/*
 * Runs its body once for each assume-user record that the security delegate lists for the current
 * user preference, and exposes the record of the current pass to nested tags through getUser.
 * doStartTag loads the records into an array, sorts them and moves to the first entry. Each
 * doAfterBody writes that pass's body output and advances. index, users and user carry the loop
 * state between these calls.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.core.UserInfo;
import com.alvilin.data.AssumeUserInfo;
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
 * <strong>AssumeUserList</strong> iterates over the assume-user information
 * objects of the current user, sorted by user name.
 */
public class AssumeUserListTag extends ContextBodyTagSupport
        implements UserContext {
   public static final String fileVersion
           = "#%#Id#%#";

   private static final Category logCat = Logger.getLogger( AssumeUserListTag.class.getName() );
   public static final String TAG_NAME = "AssumeUserList";
   /**
    * A single comparator shared by all instances; it compares usernames ignoring case, so "alice"
    * sorts before "Bob".
    */
   private static PredefinedComparator predefinedComparator = new PredefinedComparator();
   
   /**
    * Starts at -1 so that the first increment in locateNextUser lands on 0.
    */
   private int index = -1;
   private AssumeUserInfo users[] = null;
   private AssumeUserInfo user = null;

   public int doStartTag() throws JspException {
      try {
         List list = SecurityDelegateFactory.getInstance().newInstance().listAssumeUsers(getUserPreference());
         users = (AssumeUserInfo[]) list.toArray(new AssumeUserInfo[0]);
         Arrays.sort(users, predefinedComparator);
      } catch ( Exception e ) {
         // Any failure in creating the delegate, listing or sorting is reported here with the tag
         // name. A null username inside compare also fails here.
         throwException( logCat, "servlet.jsptags.user", "2", new Object[]{getTagName()} );
      }
      // Reset on every start so that a reused instance begins again at the first record.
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
    * The index moves before the read. With three users the passes see 0, 1 and 2, and the fourth
    * call returns SKIP_BODY. An empty list skips the body at once.
    */
   private int locateNextUser() throws LswTagException {
      index++;
      // A null array means loading did not produce a result.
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
    * Between passes, and after the loop ends, this still returns the last user located.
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

   private static class PredefinedComparator implements Comparator {
      public int compare( Object o1, Object o2 ) {
         return ((UserInfo)o1).getUsername().compareToIgnoreCase(((UserInfo)o2).getUsername());
      }
   }

}
