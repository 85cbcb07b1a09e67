/*
 * Supplies the JavaBeans property descriptors for ReportTag, built by LswSimpleBeanInfo from
 * ReportTag.ATTRIBUTE_NAMES; a new tag attribute needs an entry in that array to get a descriptor
 * here.
 */
package com.alvilin.servlet.jsptags.report;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/***
 * Bean info exposing the attributes of the ReportTag.
 *
 */
public class ReportTagBeanInfo extends LswSimpleBeanInfo
{
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(ReportTagBeanInfo.class.getName());

    public ReportTagBeanInfo()
    {
        super();
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return super.getPropertyDescriptors(ReportTag.class, ReportTag.ATTRIBUTE_NAMES);

    }

}
