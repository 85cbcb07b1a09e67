package com.alvilin.servlet.jsptags.button;

import com.alvilin.data.CoachButton;
import com.alvilin.servlet.jsptags.context.BooleanContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Return whether the <code>CoachButton</code> has a
 * completion date set.
 */
public class ButtonIsCompletedTag
	extends CoachButtonBooleanInfoTag
	implements BooleanContext
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(ButtonIsCompletedTag.class.getName());

	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "ButtonIsCompleted";


	protected boolean setTruth(CoachButton button) {
		// A button counts as completed exactly when it has a completion date.
		return button.getDateCompleted() != null;
	}

    /**
	 * Returns the name of this tag.
	 */
	public String getTagName() {

		return TAG_NAME;
	}

}
