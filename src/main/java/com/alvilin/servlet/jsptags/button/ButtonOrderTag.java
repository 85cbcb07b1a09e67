package com.alvilin.servlet.jsptags.button;

import com.alvilin.data.Button;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Display the display order of the <code>Button</code> that is located by the enclosing
 * <code>ButtonContext</code>.
 */
public class ButtonOrderTag
	extends ButtonInfoTag
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(ButtonOrderTag.class.getName());

	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "ButtonOrder";



	/**
	 * @return The <code>Button</code> display order number.
	 */
	protected String getInsertValue(Button button) {

		String value = null;
		if (button != null) {
			// A display order of 0 prints "0" rather than nothing.
			value = Integer.toString(button.getDisplayOrder());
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
