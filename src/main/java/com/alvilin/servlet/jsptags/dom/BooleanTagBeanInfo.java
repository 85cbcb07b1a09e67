/*
 * Supplies JavaBeans property descriptors for BooleanTag; the JavaBeans Introspector finds this
 * class by the BeanInfo suffix on the tag's class name.
 */
package com.alvilin.servlet.jsptags.dom;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class BooleanTagBeanInfo extends LswSimpleBeanInfo {
	public static final String fileVersion = "#%#Id#%#";
	
	// Standard log4j category.
private static final Category logCat = Logger.getLogger(BooleanTagBeanInfo.class.getName());

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		// BooleanTag.ATTRIBUTE_NAMES holds only zPath, so the one property maps to setZPath and
		// getZPath.
		return (super.getPropertyDescriptors(BooleanTag.class, BooleanTag.ATTRIBUTE_NAMES));
	}
}
