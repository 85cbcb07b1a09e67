/*
 * Supplies the bean property descriptors for the web service tag from its class and its
 * ATTRIBUTE_NAMES array, which holds only the service name attribute.
 */
package com.alvilin.servlet.jsptags.webservice;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebServiceTagBeanInfo
    extends LswSimpleBeanInfo
{
    //  constants
    public static final String fileVersion = "#%#" + "Id" + "#%#";
    private static final Category logCat = Logger.getLogger(WebServiceTagBeanInfo.class.getName());

    public WebServiceTagBeanInfo()
    {
    }


    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return super.getPropertyDescriptors(WebServiceTag.class, WebServiceTag.ATTRIBUTE_NAMES);
    }
}
