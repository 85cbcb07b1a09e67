package com.alvilin.servlet.jsptags.attach;

import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;

import java.util.Map;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Exposes, as a BooleanContext, whether the session holds any attachments that are not yet
 * attached.
 */
public class HasUnattachedTag
extends ContextTagSupport
implements BooleanContext
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(HasUnattachedTag.class.getName());

	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "HasUnattached";

	/**
	 * computed truth of the condition.
	 */
	private boolean isTrue = false;



	public int doStartTag() throws JspException {

		// This key must match the one read by UnattachedListTag.
		Map attachments = (Map) pageContext.getSession().getAttribute("com.alvilin.ATTACHMENTS_SESSION_KEY");
		if (attachments == null || attachments.isEmpty()) {
			isTrue = false;
		} else {
			isTrue = true;
		}
		// The body is always evaluated; nested True or False tags decide what shows.
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Return the truth of the condition being tested.
	 *
	 * @return <code>true</code> if the condition is met
	 */
	public boolean isTrue() throws LswTagException {

		return isTrue;
	}


	/**
	 * Release any memory used by this tag.
	 */
	public void release() {

		// Only release resets the flag; doStartTag sets it again on every use.
		isTrue = false;
	}

	public String getTagName() {

		return TAG_NAME;
	}

}
