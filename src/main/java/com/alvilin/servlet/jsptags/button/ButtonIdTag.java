package com.alvilin.servlet.jsptags.button;

import com.alvilin.data.Button;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Display the ID of the <code>Button</code> that is located by the enclosing
 * <code>ButtonContext</code>.
 */
public class ButtonIdTag
	extends ButtonInfoTag
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(ButtonIdTag.class.getName());

	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "ButtonId";



	/**
	 * @return The <code>Button</code> ID converted to a <code>String</code>.
	 */
	protected String getInsertValue(Button button) {

		String value = null;
		if (button != null) {
			// The ID shown is the routing sequence; a null sequence throws here.
			value = button.getRoutingSeq().toString();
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
