/*
 * Tag that inserts the user's full name. When zJS is true, the name is first escaped with doubled
 * backslashes and the inherited replaceQuotes.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.core.StringUtilities;
import com.alvilin.core.UserInfo;
import com.alvilin.servlet.exceptions.LswTagException;

public class UserFullNameTag extends UserInfoTag {
    public static final String TAG_NAME = "UserFullName";
    public static final String ATTR_JS = "zJS";

    public static final String[] ATTRIBUTE_NAMES = new String[]{ATTR_JS};
    private boolean js = false;

    public void setZJS(String shrt) {
        // Only a case-insensitive "true" turns escaping on; any other string turns it off.
        if(shrt.equalsIgnoreCase("true"))
           js=true;
        else
           js=false;
    }

    public String getZJS() {
        // Gives "true" or "false", which getInsertValue parses back into the flag.
        return js+"";
    }

    protected String getInsertValue(UserInfo user) throws LswTagException {
        String value = user.getFullname();
        if(Boolean.parseBoolean(getZJS())){
            // Backslashes are doubled before replaceQuotes runs, e.g. a\b becomes a\\b.
            value = StringUtilities.replaceString(value,"\\","\\\\",false);
            value = replaceQuotes(value);
        }
        return value;
    }

    /**
     * Get this tag's CONSTANT tag name
     */
    public String getTagName() {
        return TAG_NAME;
    }
}
