package com.alvilin.servlet.jsptags.epv;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Cover for the EpvVarValueEffectiveOnTag standard BeanInfo class.
 *
 */
public class EpvVarValueEffectiveOnTagBeanInfo extends LswSimpleBeanInfo {
	/**
	 * The CVS file version.
	 */
	public static final String fileVersion = "#%#Id#%#";
	
	/**
	 * Log4J instance.
	 */
	private static final Category logCat = Logger.getLogger(EpvVarValueEffectiveOnTagBeanInfo.class.getName());
	
	/**
	 * Returns descriptors.
	 */
	 public PropertyDescriptor[] getPropertyDescriptors() {
		// Only the zDateFormat attribute is exposed as a bean property.
		return super.getPropertyDescriptors (EpvVarValueEffectiveOnTag.class, 
			EpvVarValueEffectiveOnTag.ATTRIBUTE_NAMES);
	 }

}
