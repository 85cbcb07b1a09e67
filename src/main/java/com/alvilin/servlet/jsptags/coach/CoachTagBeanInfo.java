package com.alvilin.servlet.jsptags.coach;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Coach tag bean info.
 * <P>
 */
public class CoachTagBeanInfo extends LswSimpleBeanInfo {

	/** Component version */
	public static final String fileVersion = "#%#Id#%#";

	// log4j category for logging
	private static final Category logCat = Logger.getLogger(CoachTagBeanInfo.class.getName());


	/**
	 * Get an array of PropertyDescriptors that describe the properties 
	 * supported by the associated bean.
	 * @return array of PropertyDescriptors
	 * @see java.beans.BeanInfo#getPropertyDescriptors()
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		// Only the attributes in ATTRIBUTE_NAMES are exposed as bean properties.
		return super.getPropertyDescriptors( CoachTag.class, CoachTag.ATTRIBUTE_NAMES );	
	}

}
