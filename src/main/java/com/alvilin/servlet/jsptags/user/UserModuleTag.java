/*
 * Gives a tag that must sit inside a UserContext tag and prints nothing there: getInsertValue
 * returns null, and the inherited UserInfoTag.doStartTag prints only non-null values.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.core.UserInfo;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/** 
 * Insertion tag for the user's module name; currently inserts nothing.
 */
public class UserModuleTag extends UserInfoTag {
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(UserModuleTag.class.getName());



    public static final String TAG_NAME = "UserModule";



    /** {@inheritDoc} **/
    protected String getInsertValue(UserInfo user) throws LswTagException {
        // Null tells UserInfoTag.doStartTag to skip printing; the user argument is not read.
        return null;
    }



    /** {@inheritDoc} **/
    public String getTagName() {
        return TAG_NAME;
    }

}
