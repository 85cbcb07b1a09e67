/*
 * Supplies JavaBeans property descriptors for DateTag, built by the inherited helper from the tag
 * class and its attribute name list.
 */
package com.alvilin.servlet.jsptags.dom;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class DateTagBeanInfo extends LswSimpleBeanInfo {
	public static final String fileVersion = "#%#Id#%#";
	
	// Standard log4j category.
private static final Category logCat = Logger.getLogger(DateTagBeanInfo.class.getName());

	public PropertyDescriptor[] getPropertyDescriptors() {
		// The list names zPath, zDateFormat and zLocal, so a new DateTag attribute needs an entry
		// there.
		return (super.getPropertyDescriptors(
			DateTag.class, DateTag.ATTRIBUTE_NAMES));
	}
}
