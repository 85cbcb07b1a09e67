/*
 * Restricts a page to a container role named by the zRole attribute. doStartTag checks
 * isUserInRole and sends a 403 response when the check fails, and doEndTag then stops the rest of
 * the page with SKIP_PAGE. With no role set, the page is always evaluated. The tag never evaluates
 * its body.
 */
package com.alvilin.servlet.jsptags;

import com.alvilin.servlet.exceptions.LswTagException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class PageRequiresRoleTag extends ContextTagSupport
{
    static public final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(PageRequiresRoleTag.class.getName());

    public static final String TAG_NAME = "PageRequiresGroup";

    public static final String ATTR_ROLE = "zRole";

    /**
     * PageRequiresRoleTagBeanInfo builds its property descriptors from this list, mapping zRole to
     * getZRole and setZRole.
     */
    public static final String[] ATTRIBUTE_NAMES = {ATTR_ROLE};

    private String role = null;

    /**
     * Carries the decision from doStartTag to doEndTag. release resets it, so a reused instance
     * starts out not refused.
     */
    private boolean refused = false;

    public PageRequiresRoleTag()
    {
    }

    public void setZRole(String role)
    {
        this.role = role;
    }
    public String getZRole()
    {
        return role;
    }

    @Override
    public int doStartTag()
        throws JspTagException
    {
        // a caller outside the role gets a 403 and nothing more of the page
        refused = role != null && !((HttpServletRequest) pageContext.getRequest()).isUserInRole(role);
        if (refused)
            authorizationFailure();
        return SKIP_BODY;
    }

    @Override
    public int doEndTag()
        throws JspTagException
    {
        // SKIP_PAGE keeps the rest of the page from being written after the 403.
        return refused ? SKIP_PAGE : EVAL_PAGE;
    }

    private void authorizationFailure()
        throws LswTagException
{
    // send a plain 403 rather than redirecting to an error page
    try
    {
        ((HttpServletResponse) pageContext.getResponse()).
            sendError(HttpServletResponse.SC_FORBIDDEN);
    }
    catch (IOException ioe)
    {
        // A failure to send the 403 is reported as code 1.
        throwException(logCat, "servlet.jsptags", "1",
                       new Object[] {ioe.getMessage(), getTagName()});
    }
}

    @Override
    public void release()
    {
        // Clears the role as well, so a reused instance does not keep an earlier page's
        // restriction.
        role = null;
        refused = false;
        super.release();
    }


//////////////////////////////////////////////////
// Page managed functions
//////////////////////////////////////////////////
    @Override
    public String getTagName()
    {
        return TAG_NAME;
    }
}
