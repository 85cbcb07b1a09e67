/*
 * Repeats its body once for each web service in the current versioning context, in name order
 * ignoring case, and serves as the WebServiceContext for tags inside the body. doStartTag loads
 * and sorts the array, sets index to -1 and calls locateNext. locateNext advances index and asks
 * for another pass while index is within the array, and doAfterBody writes out the finished body
 * before calling it again. getWebService returns the element at the current index.
 */
package com.alvilin.servlet.jsptags.webservice;

import com.alvilin.client.persistence.WebService;
import com.alvilin.client.persistence.WebServiceFactory;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.WebServiceContext;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebServiceListTag
    extends ContextBodyTagSupport
    implements WebServiceContext
{
    // constants
    public static final String fileVersion = "#%#" + "Id" + "#%#";
    private static final Category logCat = Logger.getLogger(WebServiceListTag.class.getName());
    public static final String TAG_NAME = "WebServiceList";

    // instance variables
    private int index = -1;         // index of the current WebService
    private WebService[] webservices = null;
    private WebService webservice = null;


    /**
     * Constructor
     */
    public WebServiceListTag()
    {
    }

    public int doStartTag()
    throws JspException
    {
        try
        {
            List<WebService> serviceList = WebServiceFactory.getInstance().findAll(getVersioningContext());
            webservices = serviceList.toArray(new WebService[serviceList.size()]);
            Arrays.sort(webservices,
                new Comparator<WebService>() {
                    public int compare(WebService o1, WebService o2) {
                        // Names compare ignoring case, so "beta" and "Alpha" sort as Alpha, beta.
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });
        }
        catch (Exception ce)
        {
            throwException(logCat, "servlet.jsptags.eemail", "2");
        }

        // Resets the position, so that the first locateNext call selects element 0.
        index = -1;

        // With an empty list, the first locateNext returns SKIP_BODY and the body is never
        // evaluated.
        return locateNext();
    }


    public int doEndTag()
    throws JspException
    {
        return EVAL_PAGE;
    }


    public void release()
    {
        webservices = null;
        webservice = null;
    }


    public int doAfterBody()
    throws JspException
    {
        // Writes out the body content from this pass before the next element is selected.
        writeLastBodyContent(logCat);

        return locateNext();
    }


    private int locateNext()
    throws LswTagException
    {
        ++index;
        if (webservices == null)
        {
            throwException(logCat, "servlet.jsptags.webservices", "4");
        }

        // For three services, index takes the values 0, 1 and 2, giving three passes, and index 3
        // ends the loop.
        if (index < webservices.length)
        {
            return EVAL_BODY_AGAIN;
        }

        return SKIP_BODY;
    }

    // WebServiceContext implementation
    public WebService getWebService()
    {
        return webservices[index];
    }

    // LswTag implementation
    public String getTagName()
    {
        return TAG_NAME;
    }

}
