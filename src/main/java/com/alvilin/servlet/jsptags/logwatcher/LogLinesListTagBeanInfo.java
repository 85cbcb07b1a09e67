package com.alvilin.servlet.jsptags.logwatcher;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * LogLinesListTagBeanInfo describes the attributes of LogLinesListTag.
 */
public class LogLinesListTagBeanInfo extends LswSimpleBeanInfo
{
    static public final String fileVersion = "#%#Id#%#";
    
    private static final Category logCat = Logger.getLogger(LogLinesListTagBeanInfo.class.getName());

    /**
     * Gets the bean's PropertyDescriptors.
     *
     * @return PropertyDescriptors for the tag attributes of LogLinesListTag.
     */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // The descriptors come from the tag's ATTRIBUTE_NAMES, so an attribute added to the tag
        // must also be added to that array to appear here.
        return super.getPropertyDescriptors(LogLinesListTag.class, LogLinesListTag.ATTRIBUTE_NAMES);
    }
}
