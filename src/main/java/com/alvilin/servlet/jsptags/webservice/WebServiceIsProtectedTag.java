/*
 * Acts as a boolean context holding whether the enclosing web service is protected. doStartTag
 * reads the flag from the nearest WebServiceContext and always includes the body, so the flag is
 * available through isTrue() while the body runs.
 */
package com.alvilin.servlet.jsptags.webservice;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.WebServiceContext;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebServiceIsProtectedTag
    extends ContextTagSupport
    implements BooleanContext
{
    // constants
    public static final String fileVersion = "#%#" + "Id" + "#%#";
    private static final Category logCat = Logger.getLogger(WebServiceIsProtectedTag.class.getName());
    public static final String TAG_NAME = "WebServiceIsProtected";

    // instance variables
    private boolean itsTrue = false;

    public WebServiceIsProtectedTag()
    {
    }

    public int doStartTag()
    throws JspTagException
    {
        // get the enclosing WebService, set the result
        WebServiceContext wsc = (WebServiceContext) findEnclosingContext(WebServiceContext.class);
        if (wsc == null) {
            // A missing web service context is reported with this tag's name.
            throwException(logCat, "servlet.jsptags.webservice", "1", new Object[] {getTagName()});
        }

        // The flag is read once per start tag and then kept in itsTrue for isTrue().
        itsTrue = wsc.getWebService().getIsProtected();

        // The body is included whatever the flag's value; the flag is only exposed through
        // isTrue().
        return EVAL_BODY_INCLUDE;
    }

    // BooleanContext implementation
    public boolean isTrue()
    {
        return itsTrue;
    }

    public String getTagName()
    {
        return TAG_NAME;
    }

}
