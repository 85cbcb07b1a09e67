package com.alvilin.servlet.jsptags.coach;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Coach test tag bean info.
 * <P>
 */
public class CoachTestTagBeanInfo extends LswSimpleBeanInfo {

	/** Component version */
	public static final String fileVersion = "#%#Id#%#";

	// log4j category for logging
	private static final Category logCat = Logger.getLogger(CoachTestTagBeanInfo.class.getName());


	/**
	 * Get an array of PropertyDescriptors that describe the properties 
	 * supported by the associated bean.
	 * @return array of PropertyDescriptors
	 * @see java.beans.BeanInfo#getPropertyDescriptors()
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		// Exposes only zDataPath, as listed in CoachTestTag.ATTRIBUTE_NAMES.
		return super.getPropertyDescriptors( CoachTestTag.class, CoachTestTag.ATTRIBUTE_NAMES );	
	}

}
