/*
 * Supplies JavaBeans property descriptors for NotNullTag, built by the inherited helper from the
 * tag class and its attribute name list.
 */
package com.alvilin.servlet.jsptags.dom;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class NotNullTagBeanInfo extends LswSimpleBeanInfo {
	public static final String fileVersion = "#%#Id#%#";
	
	// Standard log4j category.
private static final Category logCat = Logger.getLogger(NotNullTagBeanInfo.class.getName());

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		// NotNullTag.ATTRIBUTE_NAMES holds only zPath, so the one property maps to setZPath and
		// getZPath.
		return (super.getPropertyDescriptors(NotNullTag.class, NotNullTag.ATTRIBUTE_NAMES));
	}
}
