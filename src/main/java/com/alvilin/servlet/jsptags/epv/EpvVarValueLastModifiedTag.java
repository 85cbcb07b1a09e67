package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.servlet.exceptions.LswTagException;

import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Shows Epv variable value last-modified timestamp.
 *
 */
public class EpvVarValueLastModifiedTag extends EpvVarValueInfoTag {
	/**
	 * The CVS file version.
	 */
	public static final String fileVersion = "#%#Id#%#";
	
	/**
	 * Log4J instance.
	 */
	private static final Category logCat = Logger.getLogger(EpvVarValueLastModifiedTag.class.getName());

	/**
	 * The tag name.
	 */
	public static final String TAG_NAME = "EpvVarValueLastModified";
	
	/**
	 * The format name.
	 */
	public static final String ATTR_FORMAT = "zDateFormat";
	
	/**
	 * The attribute names.
	 */
	public static final String[] ATTRIBUTE_NAMES = { ATTR_FORMAT };
	
	/**
	 * The user input value.
	 */
    private String format = null;
    
    /**
     * Sets the format name.
     */
    public void setZDateFormat (String format) {
    	this.format = format;
    }
    
    /**
     * Gets the format name.
     */
    public String getZDateFormat () {
    	// The attribute is read only once and then cached in the field.
    	if (format == null) {
    		format = this.getStringValue (ATTR_FORMAT);
    	}
    	return format;
    }
	
	/**
	 * Returns display text formatted.
	 */
	protected String getInsertValue (EpvVarValue epvVarValue) 
			throws LswTagException {
		
		if (epvVarValue != null) {
			// The time is converted into the user's preferred time zone before it is formatted.
			Date last = UtilityAllCore.toCalendar (epvVarValue.getLastModified(), 
				getUserPreference().getTimeZone()).getTime();
			if (last!= null) {
				DateFormat df = asDateFormat (getZDateFormat());
				return df.format (last);
			}
		}
		return null;

	} // getInsertValue

	/** 
	 * Returns the tag name.
	 */
	public String getTagName() {
		return TAG_NAME;
	}

}
