/*
 * Lists InsertTag's one bean property, zTemplate, by passing the tag class and its attribute names
 * to the base class's descriptor builder for bean introspection.
 */
package com.alvilin.servlet.jsptags.template;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class InsertTagBeanInfo extends LswSimpleBeanInfo {
	public static final String fileVersion = "#%#Id#%#";
	private static final Category logCat = Logger
			.getLogger(InsertTagBeanInfo.class.getName());

	public PropertyDescriptor[] getPropertyDescriptors() {
		return (super.getPropertyDescriptors(InsertTag.class,
				InsertTag.ATTRIBUTE_NAMES));
	}
}
