/*
 * Supplies JavaBeans property descriptors for EqualTag, built by the inherited helper from the tag
 * class and its attribute name list.
 */
package com.alvilin.servlet.jsptags.dom;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class EqualTagBeanInfo extends LswSimpleBeanInfo {
	public static final String fileVersion = "#%#Id#%#";
	
	// Standard log4j category.
private static final Category logCat = Logger.getLogger(EqualTagBeanInfo.class.getName());

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		// The two names, zPath and zValue, match the setZPath/getZPath and setZValue/getZValue
		// pairs.
		return (super.getPropertyDescriptors(EqualTag.class, EqualTag.ATTRIBUTE_NAMES));
	}
}
