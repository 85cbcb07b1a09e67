/*
 * Supplies JavaBeans property descriptors for ButtonDateCompletedTag by passing that tag class and
 * its ATTRIBUTE_NAMES array, which holds only zDateFormat, to the inherited getPropertyDescriptors
 * helper.
 */
package com.alvilin.servlet.jsptags.button;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ButtonDateCompletedTagBeanInfo
	extends LswSimpleBeanInfo
{

	public static final String fileVersion = "#%#Id#%#";


	private static final Category logCat = Logger.getLogger(ButtonDateCompletedTagBeanInfo.class.getName());


	/**
	 * Defines the attribute names for the fields in the
	 * ButtonDateCompletedTag tag.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {

		return super.getPropertyDescriptors(ButtonDateCompletedTag.class, ButtonDateCompletedTag.ATTRIBUTE_NAMES);
	}
}
