package com.alvilin.servlet.jsptags.coach;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Coach message tag bean info.
 * <P>
 */
public class CoachMessageTagBeanInfo extends LswSimpleBeanInfo {

	/** Component version */
	public static final String fileVersion = "#%#Id#%#";

	// log4j category for logging
	private static final Category logCat = Logger.getLogger(CoachMessageTagBeanInfo.class.getName());


	/**
	 * Get an array of PropertyDescriptors that describe the properties 
	 * supported by the associated bean.
	 * @return array of PropertyDescriptors
	 * @see java.beans.BeanInfo#getPropertyDescriptors()
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		// Settable properties come from ATTRIBUTE_NAMES. Keep that list in step with the tag's
		// setters.
		return super.getPropertyDescriptors( CoachMessageTag.class, CoachMessageTag.ATTRIBUTE_NAMES );	
	}

}
