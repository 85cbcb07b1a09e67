/*
 * Exposes the description tag's bean properties by passing its class and its single attribute
 * name, zLength, to the shared descriptor builder in the base class, so introspection sees only
 * that attribute.
 */
package com.alvilin.servlet.jsptags.taskstatus;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskStatusDescriptionTagBeanInfo extends LswSimpleBeanInfo
{
	public static final String fileVersion = "#%#Id#%#";
	private static final Category logCat = 
		Logger.getLogger(TaskStatusDescriptionTagBeanInfo.class.getName());

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		return 
		  super.getPropertyDescriptors(TaskStatusDescriptionTag.class,
									   TaskStatusDescriptionTag.ATTRIBUTE_NAMES);
	}
}
