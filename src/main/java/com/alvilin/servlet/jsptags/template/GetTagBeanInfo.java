/*
 * Describes GetTag's bean properties, zName and zRole, by handing its class and attribute list to
 * the base class's descriptor builder for introspection.
 */
package com.alvilin.servlet.jsptags.template;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class GetTagBeanInfo extends LswSimpleBeanInfo {
	public static final String fileVersion = "#%#Id#%#";
	private static final Category logCat = Logger.getLogger(GetTagBeanInfo.class
			.getName());

	public PropertyDescriptor[] getPropertyDescriptors() {
		return (super.getPropertyDescriptors(GetTag.class,
				GetTag.ATTRIBUTE_NAMES));
	}
}
