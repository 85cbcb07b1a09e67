/*
 * Gives JavaBeans introspection the property descriptors for StringTag, built by the shared
 * superclass helper from the attribute names StringTag lists in ATTRIBUTE_NAMES.
 */
package com.alvilin.servlet.jsptags.dom;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class StringTagBeanInfo extends LswSimpleBeanInfo
{
	public final static String fileVersion = "#%#Id#%#";

	private final static Category logCat = Logger.getLogger(StringTagBeanInfo.class.getName());

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		return super.getPropertyDescriptors(StringTag.class, StringTag.ATTRIBUTE_NAMES);
	}
}
