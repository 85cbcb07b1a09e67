package com.alvilin.servlet.jsptags.button;

import com.alvilin.data.Button;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Display the label of the <code>Button</code> that is located by the enclosing
 * <code>ButtonContext</code>.
 */
public class ButtonLabelTag
	extends ButtonInfoTag
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(ButtonLabelTag.class.getName());

	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "ButtonLabel";



	/**
	 * @return The <code>Button</code> Label <code>String</code>.
	 */
	protected String getInsertValue(Button button) {

		String value = null;
		if (button != null) {
			// A null label prints nothing.
			value = button.getLabel();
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
