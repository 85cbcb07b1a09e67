package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.EpvVar;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.context.EpvVarContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Shows the name for a process variable.
 * 
 * @tw.internal
 */
public class EpvVarNameTag extends EpvVarInfoTag {
	/**
	 * The CVS file version.
	 */
	public static final String fileVersion = "#%#Id#%#";
	
	/**
	 * Log4J instance.
	 */
	private static final Category logCat = Logger.getLogger(EpvVarNameTag.class.getName());

	/**
	 * The tag name.
	 */
	public static final String TAG_NAME = "EpvVarName";

	/**
	 * Returns name.
	 */
	protected String getInsertValue (EpvVar epvVar, EpvVarContext varc) 
			throws LswTagException {
		
		// A null variable yields null, so nothing is printed.
		if (epvVar != null) {
			return epvVar.getName();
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
