/*
 * Gives a tag that must sit inside a UserContext tag and prints nothing there: getInsertValue
 * returns null, and the inherited UserInfoTag.doStartTag prints only non-null values before
 * skipping its body.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.core.UserInfo;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Insertion tag for the user's disabled state; currently inserts nothing.
 */
public class UserIsDisabledTag extends UserInfoTag {
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(UserIsDisabledTag.class.getName());



    public static final String TAG_NAME = "UserIsDisabled";



    /** {@inheritDoc} **/
    protected String getInsertValue(UserInfo user) throws LswTagException {
        // Null tells UserInfoTag.doStartTag to write no output, whatever the user.
        return null;
    }



    /** {@inheritDoc} **/
    public String getTagName() {
        return TAG_NAME;
    }

}
