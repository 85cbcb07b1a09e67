/*
 * Prints the qualified name of the user from the enclosing UserContext after replaceQuotes. When
 * zJS is "true" in any letter case, each backslash is also doubled. The value goes out through the
 * UserInfoTag insertion path.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.core.StringUtilities;
import com.alvilin.core.UserInfo;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/** 
 * Insertion tag which inserts the user's qualified name with quotes replaced. If the
 * optional <code>zJS</code> attribute is "true", backslashes are escaped as well.
 */
public class UserNameTag extends UserInfoTag {
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(UserNameTag.class.getName());



    public static final String TAG_NAME = "UserName";

    public static final String ATTR_JS = "zJS";

    public static final String[] ATTRIBUTE_NAMES = {
        ATTR_JS
    };
    
    private boolean js = false;
    /**
     * Any value other than "true" ignoring case, such as "yes", clears the flag; a later call
     * overrides an earlier one.
     */
    public void setZJS(String shrt) {
        if (shrt.equalsIgnoreCase("true"))
            js = true;
        else
            js = false;
    }

    public String getZJS() {
        return ""+js;
    }

    /** {@inheritDoc} **/
    protected String getInsertValue(UserInfo user) throws LswTagException {
        String value = replaceQuotes(user.getQualifiedName());
        // getZJS yields "true" or "false", so this tests the js flag; the doubling runs after
        // replaceQuotes, so a\b becomes a\\b.
        if (Boolean.parseBoolean(getZJS())) {
            value = StringUtilities.replaceCharByString(replaceQuotes(user.getQualifiedName()), '\\', "\\\\");
        }
        return value;
    }



    /** {@inheritDoc} **/
    public String getTagName() {
        return TAG_NAME;
    }

}
