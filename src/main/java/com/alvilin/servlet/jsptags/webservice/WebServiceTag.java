package com.alvilin.servlet.jsptags.webservice;

import com.alvilin.client.persistence.WebService;
import com.alvilin.client.persistence.WebServiceFactory;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.WebServiceContext;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Looks up one web service by name and acts as the WebService context for the tags nested inside
 * it.
 */
public class WebServiceTag
    extends ContextTagSupport
    implements WebServiceContext
{
    // constants
    public static final String fileVersion = "#%#" + "Id" + "#%#";
    private static final Category logCat = Logger.getLogger(WebServiceTag.class.getName());
    public static final String TAG_NAME = "WebService";

    // attribute names
    public static final String ATTR_SVRC_NAME = "zServiceName";
    public static final String[] ATTRIBUTE_NAMES = {ATTR_SVRC_NAME};

    // private data
    private WebService webservice = null;           // the currently selected WebService
    private String zServiceName = null;


    /**
     * Constructor
     */
    public WebServiceTag()
    {
    }


    // simple attribute getters and setters
    public void setZServiceName(String zServiceName)
    {
        this.zServiceName = zServiceName;
    }


    public String getZServiceName()
    {
        // If no name was set as an attribute, it is read from the ATTR_SVRC_NAME value on each
        // call and not kept in the field.
        if (zServiceName == null)
        {
            return getStringValue(ATTR_SVRC_NAME);
        }
        return zServiceName;
    }





    public int doStartTag()
    throws JspException
    {
        // select and cache the WebService
        try
        {
            // The service is looked up once per start, and nested tags then read this cached value
            // through getWebService.
            webservice = WebServiceFactory.getInstance().findByName(getVersioningContext(), getZServiceName());
        }
        catch (Exception ce)
        {
            // Any lookup failure is reported as a tag exception and not passed on directly.
            throwException(logCat, "servlet.jsptags.webservice", "2");
        }

        // The body runs so that nested tags can read the selected service.
        return EVAL_BODY_INCLUDE;
    }


    /**
     * Only the cached service is cleared; zServiceName keeps its value.
     */
    public void release()
    {
        webservice = null;
    }


    // WebServiceContext implementation
    public WebService getWebService()
    throws LswTagException
    {
        if (logCat.isDebugEnabled()) {
            logCat.debug("getWebService(...) webservice " + webservice);
        }
        return webservice;
    }


    // LswTag implementation
    public String getTagName()
    {
        return TAG_NAME;
    }

}
