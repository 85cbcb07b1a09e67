package com.alvilin.servlet.jsptags.user;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.UserContext;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Tag which is used to specify the user whose information will be inserted.
 * If the <code>zMode</code> attribute is not "find", the current session user
 * will be assigned. Otherwise, <code>zMode="find"</code> indicates that the
 * user is taken from an enclosing user context tag.
 */
public class UserTag extends ContextTagSupport implements UserContext {
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(UserTag.class.getName());



    public static final String TAG_NAME = "User";
    public static final String ATTR_MODE = "zMode";



    public static final String[] ATTRIBUTE_NAMES = {
        ATTR_MODE
    };

    private UserInfo user = null;
    private String mode = null;

    /** Set the mode. */
    public void setZMode(String mode) {
        this.mode = mode;
    }

    /** Return the mode. */
    public String getZMode() {
        // When no attribute was set, the mode is looked up through getStringValue and then cached
        // in the field.
        if (mode == null)
            mode = getStringValue(UserTag.ATTR_MODE);
        return mode;
    }



    private String module = null;



    /** {@inheritDoc}. */
    public int doStartTag() throws JspException {

        // Only "find", in any case, reads the user from an enclosing context; a null or any other
        // mode loads the session user.
        if (getZMode() != null && getZMode().equalsIgnoreCase("find")) {
            UserContext usrContext = (UserContext)findEnclosingContext(UserContext.class);
            if (usrContext == null)
                throwException(logCat, "servlet.jsptags.user", "1", new Object[] { getTagName() });
            // The user is copied once at tag start; later changes in the enclosing context are not
            // seen by this tag.
            user = usrContext.getUser();
        }
        else {
            try {
                // Loads the user for the session uid; any AlraNoException is rethrown wrapped
                // as a tag exception.
                user = SecurityDelegateFactory.getInstance().newInstance().getUserInformation(getSessionUid(), null);
            } catch (AlraNoException e) {
                throw new LswTagException(logCat, e);
            }
        }
        // The body is evaluated with this tag serving as the UserContext for nested insertion
        // tags.
        return EVAL_BODY_INCLUDE;
    }



    /** {@inheritDoc}. */
    public void release() {
        // mode is not cleared here, so a cached mode survives release.
        user = null;
    }



    /** 
     * Returns the current (or selected) user 
     *
     * @return User bean
     * @throws LswTagException will never be thrown
     */
    public UserInfo getUser() throws LswTagException {
        return user;
    }



    /** {@inheritDoc}. */
    public String getTagName() {
        return TAG_NAME;
    }

}
