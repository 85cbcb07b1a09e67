package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.servlet.exceptions.LswTagException;

import java.sql.Timestamp;
import java.text.DateFormat;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Shows Epv variable value effective-on timestamp.
 *
 */
public class EpvVarValueEffectiveOnTag extends EpvVarValueInfoTag {
	/**
	 * The CVS file version.
	 */
	public static final String fileVersion = "#%#Id#%#";
	
	/**
	 * Log4J instance.
	 */
	private static final Category logCat = Logger.getLogger(EpvVarValueEffectiveOnTag.class.getName());

	/**
	 * The tag name.
	 */
	public static final String TAG_NAME = "EpvVarValueEffectiveOn";
	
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
			Timestamp effOn = epvVarValue.getEffectiveOn();
			if (effOn != null) {
                // With the format "epoch", in any letter case, the output is raw milliseconds,
                // e.g. "1000" for one second after 1970-01-01 UTC.
                if(getZDateFormat() != null && getZDateFormat().equalsIgnoreCase("epoch")) {
                    return Long.toString(effOn.getTime());
                }
				DateFormat df = asDateFormat (getZDateFormat());
				return df.format (effOn);
			}
		}
		// A missing value or a missing effective-on time prints nothing.
		return null;

	} // getInsertValue

	/** 
	 * Returns the tag name.
	 */
	public String getTagName() {
		return TAG_NAME;
	}

}
