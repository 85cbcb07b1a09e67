package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Shows the id for a process variable value.
 *
 */
public class EpvVarValueIdTag extends EpvVarValueInfoTag {
	/**
	 * The CVS file version.
	 */
	public static final String fileVersion = "#%#Id#%#";
	
	/**
	 * Log4J instance.
	 */
	private static final Category logCat = Logger.getLogger(EpvVarValueIdTag.class.getName());

	/**
	 * The tag name.
	 */
	public static final String TAG_NAME = "EpvVarValueId";


	/**
	 * Returns id.
	 */
	protected String getInsertValue (EpvVarValue epvVarValue) 
			throws LswTagException {
		
		// A null value yields null, so nothing is printed.
		if (epvVarValue != null) {
			// The external string form of the value id is printed.
			return ID.toExternalString(epvVarValue.getEpvVarValueId());
		} else {
			return null;
		}

	} // getInsertValue

	/** 
	 * Returns the tag name.
	 */
	public String getTagName() {
		return TAG_NAME;
	}

}
