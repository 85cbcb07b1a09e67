/*
 * Prints the fixed text USER for the user found in an enclosing UserContext, through the
 * UserInfoTag insertion path.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.core.UserInfo;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/** Insertion tag which inserts the user type, currently always "USER". */
public class UserTypeTag extends UserInfoTag {
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(UserNameTag.class.getName());



    public static final String TAG_NAME = "UserType";


    protected String getInsertValue(UserInfo user) throws LswTagException {
        // The user argument is not read, and the result is never null, so doStartTag always prints
        // it.
        return "USER";
    }

    public String getTagName() {
        return TAG_NAME;
    }

}
