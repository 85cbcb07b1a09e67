package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.server.core.UserCore;
import com.alvilin.servlet.exceptions.LswTagException;

import java.math.BigDecimal;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Shows username of who last modified an Epv variable value.
 *
 */
public class EpvVarValueLastModifiedByTag extends EpvVarValueInfoTag {
	/**
	 * The CVS file version.
	 */
	public static final String fileVersion = "#%#Id#%#";
	
	/**
	 * Log4J instance.
	 */
	private static final Category logCat = Logger.getLogger(EpvVarValueLastModifiedByTag.class.getName());

	/**
	 * The tag name.
	 */
	public static final String TAG_NAME = "EpvVarValueLastModifiedBy";

	/**
	 * Returns the username of the last modifier.
	 */
	protected String getInsertValue (EpvVarValue epvVarValue) 
			throws LswTagException {
		
		if (epvVarValue != null) {
			// The stored user id is converted to a BigDecimal for the username lookup.
			BigDecimal uid = ID.getBigDecimal((epvVarValue.getLastModifiedByUserId()));
			return UserCore.getUsername(uid);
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
