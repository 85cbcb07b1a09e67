package com.alvilin.servlet.jsptags.coach;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Coach title tag bean info.
 * <P>
 */
public class CoachTitleTagBeanInfo extends LswSimpleBeanInfo {

	/** Component version */
	public static final String fileVersion = "#%#Id#%#";

	// log4j category for logging
	private static final Category logCat = Logger.getLogger(CoachTitleTagBeanInfo.class.getName());


	/**
	 * Get an array of PropertyDescriptors that describe the properties 
	 * supported by the associated bean.
	 * @return array of PropertyDescriptors
	 * @see java.beans.BeanInfo#getPropertyDescriptors()
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		// Exposes only zLength, as listed in CoachTitleTag.ATTRIBUTE_NAMES.
		return super.getPropertyDescriptors( CoachTitleTag.class, CoachTitleTag.ATTRIBUTE_NAMES );	
	}

}
