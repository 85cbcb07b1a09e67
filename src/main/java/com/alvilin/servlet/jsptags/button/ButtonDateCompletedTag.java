package com.alvilin.servlet.jsptags.button;

import com.alvilin.data.CoachButton;
import com.alvilin.servlet.exceptions.LswTagException;

import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Display the completion date of the <code>Button</code> that is located by the enclosing
 * <code>ButtonContext</code>.
 */
public class ButtonDateCompletedTag
	extends CoachButtonInfoTag
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(ButtonDateCompletedTag.class.getName());

	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "ButtonDateCompleted";

	/**
	 * The name of the <code>zDateFormat</code> attribute.
	 *
	 * @see #setZDateFormat(String)
	 * @see #getZDateFormat()
	 */
	public static final String ATTR_FORMAT = "zDateFormat";

	/**
	 * The list of allowed attribute names for this tag.
	 */
	public static final String[] ATTRIBUTE_NAMES = {
			ATTR_FORMAT
	};


    /**
     * The format to be used when displaying the <code>Date</code>.
	 *
	 * The {@link #setZDateFormat(String)} method is used by the JSP Container
	 * to set this field at the time that the <code>zDateFormat</code> attribute
	 * is processed.
     */
    private String format = null;


	/**
	 * The <code>zDateFormat</code> attribute must be stored by
	 * the {@link ButtonDateCompletedTag#setZDateFormat(String)} method.
	 */
	public void setZDateFormat(String format) {

		// An attribute set here takes priority over the value getStringValue finds.
		this.format = format;
	}

	/**
	 * @return The format that has been specified by the <code>zDateFormat</code>
	 * attribute or <code>null</code>.
	 */
	public String getZDateFormat() {
		if (format == null) {
			// The looked-up value is cached in format, so later calls skip the lookup even on a
			// reused tag.
			format = getStringValue(ATTR_FORMAT);
		}
		return format;
	}


	/**
	 * @return The <code>Button</code>'s completion date formatted as a <code>String</code>,
	 * or <code>null</code> if it has not been completed.
	 */
	protected String getInsertValue(CoachButton button) throws LswTagException {

		String value = null;
		if (button != null) {
			Date date = button.getDateCompleted();
			if (date != null) {
				// The pattern may still be null here; how that is handled is left to asDateFormat.
				DateFormat df = asDateFormat(getZDateFormat());
				value = df.format(date);
			}
		}
		return value;
	}

	/**
	 * Returns the name of this tag.
	 */
	public String getTagName() {

		return TAG_NAME;
	}
}
