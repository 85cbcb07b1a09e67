package com.alvilin.servlet.jsptags.button;

import com.alvilin.data.Button;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.ButtonContext;
import com.alvilin.servlet.jsptags.context.CoachContext;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Iterates over the coach's special buttons and exposes the current one as a ButtonContext.
 */
public class ButtonListTag
	extends ContextBodyTagSupport
	implements ButtonContext
{


	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(ButtonListTag.class.getName());


	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "ButtonList";

	private int index = -1;

	private Button[] buttons = null;

	private Button button = null;



	/**
	 * Finds the enclosing <code>CoachContext</code> and iterates
	 * over the special buttons of its <code>Coach</code>.
	 *
	 * @throws JspException if there is no enclosing
	 * <code>CoachContext</code>.
	 * @return <code>SKIP_BODY</code> if there are no buttons
	 * or <code>EVAL_BODY_TAG</code> if there are.
	 */
	public int doStartTag() throws JspException {

		CoachContext cc = (CoachContext) findEnclosingContext(CoachContext.class);
        // If we don't have a CoachContext, bail out
		if (cc == null) {
			// Execution is assumed not to continue past this call, because cc is used next.
			throwException(logCat, "servlet.jsptags.button", "2", new Object[] { getTagName() });
		}

		buttons = cc.getCoach().getSpecialButtons();
		// The tag may be reused, so the cursor is reset to before the first button.
		index = -1;
        return locateNextButton();
	}

	public int doEndTag() throws JspException {
		 // State is cleared after each use, so a pooled instance keeps no buttons between pages.
		 button = null;
		 buttons = null;

		 return BodyTag.EVAL_PAGE;
	}


	public int doAfterBody() throws JspException {

	    writeLastBodyContent(logCat);
		return locateNextButton();
	}

	private int locateNextButton() throws LswTagException {

		// Advance first, so the first call looks at index 0.
		index++;

		// Unlike the attachment lists, a null array raises an error instead of skipping the body.
		if (buttons == null) {
			throwException(logCat, "servlet.jsptags.button", "4", new Object[] { getTagName() });
		}

		if (index < buttons.length) {
			// The current button is cached so getButton needs no index check.
			button = buttons[index];
			return BodyTag.EVAL_BODY_TAG;
		}

		return SKIP_BODY;
	}

	/**
	 * @see ButtonContext#getButton()
	 */
	public Button getButton() throws LswTagException {

		return button;
	}


	public String getTagName() {

		return TAG_NAME;
	}

}
