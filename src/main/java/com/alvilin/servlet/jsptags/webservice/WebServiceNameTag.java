/*
 * Prints the name of the current web service. The base class finds the enclosing context, passes
 * its service here and prints the returned name unless it is null.
 */
package com.alvilin.servlet.jsptags.webservice;

import com.alvilin.client.persistence.WebService;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebServiceNameTag
    extends WebServiceInfoTag
{
    // constants
    public static final String fileVersion = "#%#" + "Id" + "#%#";
    private static final Category logCat = Logger.getLogger(WebServiceNameTag.class.getName());
    public static final String TAG_NAME = "WebServiceName";

    // constructor
    public WebServiceNameTag()
    {
    }

    protected String getInsertValue(WebService webservice)
    throws LswTagException
    {
        return webservice.getName();
    }

    public String getTagName()
    {
        return TAG_NAME;
    }

}
