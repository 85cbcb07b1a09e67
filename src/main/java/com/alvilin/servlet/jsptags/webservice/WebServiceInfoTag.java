package com.alvilin.servlet.jsptags.webservice;

import com.alvilin.client.persistence.WebService;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.WebServiceContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Base class for tags that write one value from the enclosing WebService context. A subclass
 * supplies only the value and its tag name.
 */
public abstract class WebServiceInfoTag
    extends ContextTagSupport
{
    // constants
    public static final String fileVersion = "#%#" + "Id" + "#%#";
    private static final Category logCat = Logger.getLogger(WebServiceInfoTag.class.getName());

    // constructor
    public WebServiceInfoTag()
    {
    }


    /**
     * Gets the value to be inserted into the JSP.  If the value
     * is null, nothing is inserted.
     */
    protected abstract String getInsertValue(WebService webservice)
    throws LswTagException;


    public int doStartTag()
    throws JspTagException
    {
        // get the WebService context from the parent
        WebServiceContext gc = (WebServiceContext) findEnclosingContext(WebServiceContext.class);
        // The tag has to be nested inside a WebService context, and throwException reports the
        // misuse by tag name.
        if (gc == null)
        {
            throwException(logCat, "servlet.jsptags.WebService", "5", new Object[] {getTagName()});
        }

        // get the value to be inserted, if any
        String value = getInsertValue(gc.getWebService());
        // A null value writes nothing, not the text "null".
        if (value != null)
        {
            try
            {
                pageContext.getOut().print(value);
            }
            catch (IOException ioe)
            {
                throwException(logCat, "servlet.jsptags.WebService", "1", new Object[] {ioe.getMessage(), getTagName()});
            }
        }

        // Any body is skipped, because the output is only the inserted value.
        return SKIP_BODY;
    }
}
