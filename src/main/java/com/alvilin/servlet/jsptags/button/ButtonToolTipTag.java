package com.alvilin.servlet.jsptags.button;

import com.alvilin.data.Button;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Display the tool tip of the <code>Button</code> that is located by the enclosing
 * <code>ButtonContext</code>.
 */
public class ButtonToolTipTag
	extends ButtonInfoTag
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(ButtonToolTipTag.class.getName());

	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "ButtonToolTip";



	/**
	 * @return The <code>Button</code> Tool Tip.
	 */
	protected String getInsertValue(Button button) {

		String value = null;
		if (button != null) {
			// A null tool tip prints nothing.
			value = button.getToolTip();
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
