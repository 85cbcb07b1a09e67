package com.alvilin.servlet.jsptags.user;

import com.alvilin.core.UserInfo;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.UserContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Abstract superclass for user attribute insertion tags.
 * The user is passed implicitly by nesting the tag in any tag
 * implementing the <code>UserContext</code> interface.
 */
public abstract class UserInfoTag extends ContextTagSupport {
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(UserInfoTag.class.getName());



    /** {@inheritDoc} */
    public int doStartTag()
            throws JspTagException {

        // The nearest enclosing tag implementing UserContext supplies the user, so this tag must
        // be nested inside one such as User or UserList.
        UserContext uc = (UserContext)findEnclosingContext(UserContext.class);
        if (uc == null)
            throwException(logCat, "servlet.jsptags.user", "5", new Object[] {getTagName()});

        // A null from getInsertValue means nothing is printed, while an empty string still takes
        // the print path.
        String value = getInsertValue(uc.getUser());
        if (value != null)
            try {
                pageContext.getOut().print(value);
            } catch (IOException ioe) {
                throwException(logCat, "servlet.jsptags", "1", new Object[] {ioe.getMessage(), getTagName()});
            }
        // Insertion tags never evaluate a body; the whole output is the printed value.
        return Tag.SKIP_BODY;
    }

    

    /** 
     * Return the value to be printed by this tag, or <code>null</code> if nothing
     * should be printed.
     * This method is called from <code>doStartTag()</code>.
     * 
     * @param user - the user info 
     * @return value to be inserted into the page output
     * @throws LswTagException if any error occurs
     * @see #doStartTag() 
     */
    protected abstract String getInsertValue(UserInfo user) throws LswTagException;
}
