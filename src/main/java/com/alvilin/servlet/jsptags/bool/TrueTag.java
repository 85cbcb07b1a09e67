package com.alvilin.servlet.jsptags.bool;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Conditional tag, passed if enclosing {@link BooleanContext} is <code>true</code>
 */
public class TrueTag
	extends ContextTagSupport
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(TrueTag.class.getName());

	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "True";

	/**
	 * Check if the condition tested is <code>true</code>.
	 * <ol>
	 * <li>Locate an enclosing BooleanContext
	 * <li>Return EVAL_BODY_INCLUDE if the tested condition is true
	 * <li>Return SKIP_BODY if the tested condition is false
	 * </ol>
	 *
	 * @throws JspTagException if there is no enclosing
	 * BooleanContext.
	 */
	public int doStartTag() throws JspTagException {

		// Uses the nearest enclosing BooleanContext.
		BooleanContext bc = (BooleanContext) findEnclosingContext(BooleanContext.class);
		if (bc == null) {
			// Execution is assumed not to continue past this call, because bc is used next.
			throwException(logCat, "servlet.jsptags.bool", "1");
		}

		if (bc.isTrue()) {
			// The body is included inline without buffering, so there is no doAfterBody.
			return EVAL_BODY_INCLUDE;
		} else {
			return SKIP_BODY;
		}
	}

	/**
	 * Returns the name of this tag.
	 */
	public String getTagName() {

		return TAG_NAME;
	}

}
