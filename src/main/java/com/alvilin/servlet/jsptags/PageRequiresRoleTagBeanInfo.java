/*
 * Supplies the JavaBeans property descriptors for PageRequiresRoleTag by passing its
 * ATTRIBUTE_NAMES to LswSimpleBeanInfo, which maps each name to getZ and setZ accessors.
 */
package com.alvilin.servlet.jsptags;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class PageRequiresRoleTagBeanInfo extends LswSimpleBeanInfo
{
    static public final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(PageRequiresRoleTagBeanInfo.class.getName());

    public PageRequiresRoleTagBeanInfo()
    {
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // If introspection fails, the superclass logs the error and falls back to SimpleBeanInfo's
        // default, which returns null.
        return super.getPropertyDescriptors(
            PageRequiresRoleTag.class,
            PageRequiresRoleTag.ATTRIBUTE_NAMES);
    }
}
