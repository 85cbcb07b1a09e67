package com.alvilin.servlet.jsptags.button;

import com.alvilin.data.CoachButton;
import com.alvilin.servlet.jsptags.context.BooleanContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Return the boolean value of the <code>CoachButton</code>'s
 * allowUncheck property is set.
 */
public class ButtonAllowUnCheckTag
	extends CoachButtonBooleanInfoTag
	implements BooleanContext
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(ButtonAllowUnCheckTag.class.getName());

	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "ButtonAllowUnCheck";

	/**
	 * @return whether the <code>CoachButton</code>'s allowUnCheck
	 * property is set.
	 */
	protected boolean setTruth(CoachButton button) {
		// The button passed in is a CoachButton, and this reads its allowUnCheck flag.
		return button.isAllowUnCheck();
	}


    /**
	 * Returns the name of this tag.
	 */
	public String getTagName() {

		return TAG_NAME;
	}

}
