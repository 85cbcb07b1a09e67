package com.alvilin.servlet.jsptags.coach;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Coach image tag bean info.
 * <P>
 */
public class CoachImageTagBeanInfo extends LswSimpleBeanInfo {

	/** Component version */
	public static final String fileVersion = "#%#Id#%#";

	// log4j category for logging
	private static final Category logCat = Logger.getLogger(CoachImageTagBeanInfo.class.getName());


	/**
	 * Get an array of PropertyDescriptors that describe the properties 
	 * supported by the associated bean.
	 * @return array of PropertyDescriptors
	 * @see java.beans.BeanInfo#getPropertyDescriptors()
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		// The property list comes from ATTRIBUTE_NAMES, so a new tag attribute must be added there
		// to be settable from the page.
		return super.getPropertyDescriptors( CoachImageTag.class, CoachImageTag.ATTRIBUTE_NAMES );	
	}

}
