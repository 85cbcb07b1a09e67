package com.alvilin.servlet.jsptags.user;

import com.alvilin.core.UserInfo;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Inserts the string form of the user's id.
 */
public class UserIdTag extends UserInfoTag {

   public static final String fileVersion
           = "#%#Id#%#";

   private static final Category logCat = Logger.getLogger( UserIdTag.class.getName() );
   public static final String TAG_NAME = "UserId";

   protected String getInsertValue( UserInfo user ) throws LswTagException {
      // Throws NullPointerException if the user has no id.
      return user.getUserId().toString();
   }

   /**
    * Get this tag's CONSTANT tag name
    */
   public String getTagName() {
      return TAG_NAME;
   }

}
