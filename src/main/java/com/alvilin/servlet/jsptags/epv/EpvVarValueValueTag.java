/*
 * Supplies the value text of the current EPV variable value as the text that the inherited
 * EpvVarValueInfoTag logic inserts.
 */
package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class EpvVarValueValueTag extends EpvVarValueInfoTag {
	public static final String fileVersion = "#%#Id#%#";
	private static final Category logCat = Logger.getLogger(EpvVarValueValueTag.class.getName());

	public static final String TAG_NAME = "EpvVarValueValue";

	/**
	 * Gest insert value
	 */
	protected String getInsertValue(EpvVarValue epvVarValue) throws LswTagException {
		// With no current value it returns null, not an empty string.
		if (epvVarValue != null)
			return epvVarValue.getValue();
		else
			return null;
	}

	/**
	 * Gets tag name
	 */
	public String getTagName() {
		return TAG_NAME;
	}

}
