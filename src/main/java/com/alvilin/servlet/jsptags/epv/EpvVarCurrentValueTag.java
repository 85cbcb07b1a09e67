package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.EpvVar;
import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.client.persistence.EpvVarValueFactory;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.context.EpvVarContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Shows the current process variable value.
 *
 */
public class EpvVarCurrentValueTag extends EpvVarInfoTag {
	/**
	 * The CVS file version.
	 */
	public static final String fileVersion = "#%#Id#%#";
	
	/**
	 * Log4J instance.
	 */
	private static final Category logCat = Logger.getLogger(EpvVarCurrentValueTag.class.getName());

	/**
	 * The tag name.
	 */
	public static final String TAG_NAME = "EpvVarCurrentValue";

	/**
	 * Returns the current value, or null if there is none.
	 */
	protected String getInsertValue (EpvVar epvVar, EpvVarContext varc) 
			throws LswTagException {
		
		// A null variable yields null, so the base tag prints nothing.
		if (epvVar != null) {
			VersioningContext cvg = getVersioningContext();
			// The lookup goes through the versioning context and the dependency path from the
			// enclosing variable context, so the value shown belongs to that context.
			EpvVarValue value =
				EpvVarValueFactory.getInstance().
					getCurrentValue (cvg, epvVar, varc.getEpvVarDepPath());
			// When there is no current value the result is null, which prints nothing; it is not
			// an error.
			return (value == null) ? null : value.getValue();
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
