package com.alvilin.servlet.jsptags.button;

import com.alvilin.data.CoachButton;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Display the description of the <code>Button</code> that is located by the enclosing
 * <code>ButtonContext</code>.
 */
public class ButtonDescriptionTag
	extends CoachButtonInfoTag
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(ButtonDescriptionTag.class.getName());

	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "ButtonDescription";


	/**
	 * @return The <code>Button</code> description.
	 */
	protected String getInsertValue(CoachButton button) {

		String value = null;
		if (button != null) {
			// A null description prints nothing.
			value = button.getDescription();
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
