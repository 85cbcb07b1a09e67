/*
 * Describes PutTag's four bean properties, zName, zRole, zContent and zDirect, through the base
 * class's descriptor builder, given the tag class and its attribute name array.
 */
package com.alvilin.servlet.jsptags.template;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class PutTagBeanInfo extends LswSimpleBeanInfo
{
    public static final String fileVersion = "#%#Id#%#";
	private static final Category logCat = Logger.getLogger(PutTagBeanInfo.class.getName());

	public PropertyDescriptor[] getPropertyDescriptors()
    {
	return super.getPropertyDescriptors(PutTag.class, PutTag.ATTRIBUTE_NAMES);
    }
}
