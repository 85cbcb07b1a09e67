/*
 * Supplies the bean property descriptors for the widget tag by handing the base class the tag
 * class and its ATTRIBUTE_NAMES array, so the exposed properties follow that array.
 */
package com.alvilin.servlet.jsptags.util;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebWidgetTagBeanInfo
    extends LswSimpleBeanInfo
{
    //  constants
    public static final String fileVersion = "#%#" + "Id" + "#%#";
    private static final Category logCat = Logger.getLogger(WebWidgetTagBeanInfo.class.getName());

    public WebWidgetTagBeanInfo()
    {
    }

    // BeanInfo implementation
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return super.getPropertyDescriptors(WebWidgetTag.class, WebWidgetTag.ATTRIBUTE_NAMES);
    }
}
