package com.alvilin.servlet.jsptags.button;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.ButtonContext;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Return the truth of the enclosed {@link Button}'s displayability.
 */
public class ButtonShouldDisplayTag
	extends ContextTagSupport implements BooleanContext
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(ButtonShouldDisplayTag.class.getName());

	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "ButtonShouldDisplay";


	/**
	 * Truth of the display condition.
	 */
	private boolean shouldDisplay = false;


	/**
	 * Determine whether a {@link Button} should be displayed.
	 * <ol>
	 * <li>Locate the enclosing ButtonContext.
	 * <li>Compute and cache the displayability.
	 * <li>Return EVAL_BODY_INCLUDE.
	 * </ol>
	 *
	 * @throws JspTagException if there is no enclosing
	 * ButtonContext.
	 */
	public int doStartTag() throws JspTagException {

		try {
			ButtonContext bc = (ButtonContext) findEnclosingContext(ButtonContext.class);
			// A missing context or a null button both cause a NullPointerException, which is
			// reported as the missing-context error below.
			shouldDisplay = bc.getButton().isDisplayable();
		} catch (NullPointerException npe) {
			throwException(logCat, "servlet.jsptags.button", "1", new Object[] { getTagName() });
		}
		// The body is always evaluated; nested True or False tags read isTrue.
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Return the truth of the condition (whether the current button should be put in the menu).
	 *
	 * @return <code>true</code> if the condition is met
	 */
	public boolean isTrue() {

		return shouldDisplay;
	}


	/**
	 * Release any memory used by this tag.
	 */
	public void release() {

		// The flag is reset before the superclass clears its own state.
		shouldDisplay = false;
		super.release();
	}

	public String getTagName() {

		return TAG_NAME;
	}

}
