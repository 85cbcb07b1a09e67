package com.alvilin.servlet.jsptags.bool;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Conditional tag, passed if enclosing {@link BooleanContext} is <code>false</code>
 */
public class FalseTag
	extends ContextTagSupport
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(FalseTag.class.getName());

	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "False";

	/**
	 * Check if the condition tested is <code>false</code>.
	 * <ol>
	 * <li>Locate an enclosing BooleanContext
	 * <li>Return EVAL_BODY_INCLUDE if the tested condition is false
	 * <li>Return SKIP_BODY if the tested condition is true
	 * </ol>
	 *
	 * @throws JspTagException if there is no enclosing
	 * BooleanContext.
	 */
	public int doStartTag() throws JspTagException {

		// Uses the nearest enclosing BooleanContext, such as HasUnattached or a button truth tag.
		BooleanContext bc = (BooleanContext) findEnclosingContext(BooleanContext.class);
		if (bc == null) {
			// Execution is assumed not to continue past this call, because bc is used next.
			throwException(logCat, "servlet.jsptags.bool", "1");
		}

		// The reverse of TrueTag: the body is included only when the condition is false.
		if (bc.isTrue()) {
			return SKIP_BODY;
		} else {
			return EVAL_BODY_INCLUDE;
		}

	}

	/**
	 * Returns the name of this tag.
	 */
	public String getTagName() {

		return TAG_NAME;
	}
}
