package com.alvilin.servlet.jsptags.coach;

import com.alvilin.data.Coach;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Coach Title Tag class.
 * <P>
 * Tag Class for &lt;ls:CoachTitle&gt; tag.  This tag allows the title for
 * the underlying coach to be inserted.  The syntax for the tag is:
 * <PRE>
 *  &lt;ls:CoachTitle zLength=<EM>length-of-title</EM>&gt;
 * </PRE>
 * <P>
 * The <code>zLength</code> attribute specifies the maximum length of the
 * title to be inserted.
 * <P>
 */
public class CoachTitleTag extends CoachInfoTag {

	/** Component version */
	public static final String fileVersion = "#%#Id#%#";

	// log4j category for logging
	private static final Category logCat = Logger.getLogger(CoachTitleTag.class.getName());

	/** Tag name without ls prefix */
	public static final String TAG_NAME = "CoachTitle";

	/** zLength attribute key */
	public static final String ATTR_LENGTH = "zLength";

	/** Attribute names */
	public static final String[] ATTRIBUTE_NAMES = new String[] {
			ATTR_LENGTH,
		};	

	// length of the title to display
	private String length = null;

	/**
	 * Set the value to the length
	 * @param length the length of the title to insert
	 */
	public void setZLength( String length ) {
		// An explicit attribute overrides the value found through getStringValue().
		this.length = length;
	}

	/**
	 * Get the value of the length 
	 * @return (String) value of the length
	 */
	public String getZLength() {
		// if the field is not set, then check for a field
		if ( length == null ) {
			// Looked up once and kept until release().
			length = getStringValue( ATTR_LENGTH );
		}
		// A null result here makes parsing fail in getInsertValue().
		return this.length;
	}

	/**
	 * Get the value to insert for this instance of the tag.
	 * @return the value to insert 
	 */
	protected String getInsertValue(Coach coach) {
		// With no coach nothing is inserted, and zLength is not parsed at all.
		if ( coach == null ) {
			return null;
		}
		
		// zLength must be an integer string. A missing or non-numeric value raises
		// NumberFormatException, which is not wrapped as a tag error.
		int length = Integer.parseInt( getZLength() );
		String title = coach.getTitle();

		// The title is cut to at most zLength characters by asLimitedLengthString().
		return asLimitedLengthString( title, length );
	}

	/**
	 * Release the resources
	 * @see com.alvilin.servlet.jsptags.coach.CoachInfoTag#release()
	 */
	public void release() {
		// Clears the length so a reused tag reads it again.
		length = null;
		// Lets CoachInfoTag and its parents release their state.
		super.release();
	}


	/**
	 * Get the tag name without the ls prefix.
	 * @return the tag name without the ls prefix.
	 */
	public String getTagName() {
		// Identifies this tag in error messages.
		return TAG_NAME;
	}

}
