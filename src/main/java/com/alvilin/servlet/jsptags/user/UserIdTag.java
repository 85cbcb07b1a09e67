package com.alvilin.servlet.jsptags.user;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.UserInfo;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Inserts the user's id as the plain number the request managers read (new BigDecimal(zUserId)).
 */
public class UserIdTag extends UserInfoTag {

   public static final String fileVersion
           = "#%#Id#%#";

   private static final Category logCat = Logger.getLogger( UserIdTag.class.getName() );
   public static final String TAG_NAME = "UserId";

   protected String getInsertValue( UserInfo user ) throws LswTagException {
      // Throws NullPointerException if the user has no id.
      return ID.getBigDecimal(user.getUserId()).toString();
   }

   /**
    * Get this tag's CONSTANT tag name
    */
   public String getTagName() {
      return TAG_NAME;
   }

}
