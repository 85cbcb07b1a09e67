/*
 * Prints the description of the current web service. The base class finds the enclosing web
 * service context, calls getInsertValue with its service and prints the result unless it is null.
 */
package com.alvilin.servlet.jsptags.webservice;

import com.alvilin.client.persistence.WebService;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebServiceDescriptionTag
    extends WebServiceInfoTag
{
    // constants
    public static final String fileVersion = "#%#" + "Id" + "#%#";
    private static final Category logCat = Logger.getLogger(WebServiceDescriptionTag.class.getName());
    public static final String TAG_NAME = "WebServiceDescription";

    // constructor
    public WebServiceDescriptionTag()
    {
    }

    protected String getInsertValue(WebService webservice)
    throws LswTagException
    {
        // A null description prints nothing, since the base class skips null values.
        return webservice.getDescription();
    }

    public String getTagName()
    {
        return TAG_NAME;
    }

}
