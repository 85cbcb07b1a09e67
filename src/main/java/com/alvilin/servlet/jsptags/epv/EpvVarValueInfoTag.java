package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.EpvVarValueContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Base class for EpvVarValue tags that only show text.
 *
 */
public abstract class EpvVarValueInfoTag extends ContextTagSupport {
	/**
	 * The CVS file version.
	 */
	public static final String fileVersion = "#%#Id#%#";
	
	/**
	 * Log4J instance.
	 */
	private static final Category logCat = Logger.getLogger(EpvVarValueInfoTag.class.getName());

	/**
	 * Finds the enclosing context and returns skip.
	 */
	public int doStartTag() throws JspTagException {

		EpvVarValueContext valuec =
			(EpvVarValueContext) findEnclosingContext(EpvVarValueContext.class);
		// Value info tags need an enclosing EpvVarValueContext.
		if (valuec == null) {
			throwException(logCat, "servlet.jsptags.epvvarvalue", "1",
				new Object[] { getTagName() });
		}
		// The value may be null, and subclasses return null for it.
		String s = getInsertValue(valuec.getEpvVarValue());
		// A null result writes nothing.
		if (s != null) {
			try {
				// The text is escaped before output, so values are shown as text, not as markup.
				pageContext.getOut().print(escapeHtml(s));
			} catch (IOException ioe) {
				throwException(logCat, "servlet.jsptags", "1",
					new Object[] { getTagName() });
			}
		}
		// Any body is always skipped.
		return SKIP_BODY;

	} // doStartTag

	/**
	 * Extenders should provide a value to insert as text.  The value can
	 * be null.
	 * 
	 * @param epvVarValue this variable.
	 * @return a value to display.
	 * @throws LswTagException on any internal error.
	 */
	protected abstract String getInsertValue (EpvVarValue epvVarValue) 
			throws LswTagException;

	/**
	 * Encodes text for output within an HTML page.
	 */
	private static String escapeHtml(String s) {
		// The buffer grows as needed; for example "'" becomes "&#39;", 5 chars.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
