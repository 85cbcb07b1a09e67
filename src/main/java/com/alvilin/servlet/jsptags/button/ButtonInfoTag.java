package com.alvilin.servlet.jsptags.button;

import com.alvilin.data.Button;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.ButtonContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This is a base tag for that need to locate an enclosing
 * <code>Button</code> and return some information about it.
 */
public abstract class ButtonInfoTag
	extends ContextTagSupport
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(ButtonInfoTag.class.getName());

	/**
	 * Locates the enclosing <code>Button</code> and prints the value
	 * returned by {@link #getInsertValue(Button)}, if any.
	 *
	 * @throws JspTagException if there is no enclosing
	 * ButtonContext.
	 */
	public int doStartTag() throws JspTagException {

		// The button comes from the nearest enclosing ButtonContext, usually ButtonListTag.
		ButtonContext bc = (ButtonContext) findEnclosingContext(ButtonContext.class);
		if (bc == null) {
			// Execution is assumed not to continue past this call, because bc is used next.
			throwException(logCat, "servlet.jsptags.button", "1", new Object[] { getTagName() });
		}

		String s = getInsertValue(bc.getButton());
		// Null means nothing to print; the value is written without HTML escaping.
		if (s != null) {
			try {
				pageContext.getOut().print(s);
			} catch (IOException ioe) {
				throwException(logCat, "servlet.jsptags", "1", new Object[] { getTagName() });
			}
		}


		return SKIP_BODY;
	}

	/**
	 * Method to be used by subclasses to actually do the work of returning
	 * the desired value.
	 *
	 * @return The <code>String</code> representing the desired value.
	 * @throws LswTagException if there is a system problem accessing a nested/enclosing tag.
	 */
	protected abstract String getInsertValue(Button button) throws LswTagException;
}
