/*
 * Prints the current web service's id in its external string form, through the base-class path
 * that finds the enclosing context and prints any non-null value.
 */
package com.alvilin.servlet.jsptags.webservice;

import com.alvilin.client.persistence.WebService;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebServiceIdTag
    extends WebServiceInfoTag
{
    // constants
    public static final String fileVersion = "#%#" + "Id" + "#%#";
    private static final Category logCat = Logger.getLogger(WebServiceIdTag.class.getName());
    public static final String TAG_NAME = "WebServiceId";

    // constructor
    public WebServiceIdTag()
    {
    }

    protected String getInsertValue(WebService webservice)
    throws LswTagException
    {
        // A null web service yields null, so nothing is printed.
        if (webservice != null) {
            return ID.toExternalString(webservice.getWebServiceId());
        }
        return null;
    }

    public String getTagName()
    {
        return TAG_NAME;
    }

}
