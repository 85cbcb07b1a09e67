package com.alvilin.servlet.jsptags.button;

import com.alvilin.data.CoachButton;
import com.alvilin.servlet.jsptags.context.BooleanContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Return the boolean value of the <code>CoachButton</code>'s
 * displayCheck property is set.
 */
public class ButtonDisplayCheckTag
	extends CoachButtonBooleanInfoTag
	implements BooleanContext
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(ButtonDisplayCheckTag.class.getName());

	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "ButtonDisplayCheck";


	protected boolean setTruth(CoachButton button) {
		// The button passed in is a CoachButton, and this reads its displayCheck flag.
		return button.isDisplayCheck();
	}

    /**
	 * Returns the name of this tag.
	 */
	public String getTagName() {

		return TAG_NAME;
	}

}
