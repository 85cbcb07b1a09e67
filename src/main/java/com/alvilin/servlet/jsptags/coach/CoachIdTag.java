package com.alvilin.servlet.jsptags.coach;

import com.alvilin.data.Coach;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * InsertCoachId Tag class.
 * <P>
 * Tag Class for &lt;ls:CoachId&gt; tag.  This coach insert tag allows the coach id to 
 * be inserted in the coach.  The syntax for the tag is:<BR>
 *  &lt;ls:CoachId&gt;
 * <P>
 */
public class CoachIdTag extends CoachInfoTag {

	/** Component version */
	public static final String fileVersion = "#%#Id#%#";

	// log4j category for logging
	private static final Category logCat = Logger.getLogger(CoachIdTag.class.getName());

	/** Tag name without ls prefix */
	public static final String TAG_NAME = "CoachId";

	/**
	 * Get the value to insert for this instance of the tag.
	 * @return the value to insert 
	 */
	protected String getInsertValue(Coach coach) {
		// A null coach yields null, so the base tag prints nothing instead of failing.
		if (coach != null) {
			// The id's own toString() is the inserted text. A null id would raise here, since only
			// the coach is checked.
			return coach.getId().toString();
		}

		return null;
	}


	/**
	 * Get the tag name without the ls prefix.
	 * @return the tag name without the ls prefix.
	 */
	public String getTagName() {
		// Returns the constant so error messages from the base tag can name this tag.
		return TAG_NAME;
	}

}
