package com.alvilin.servlet.jsptags.attach;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.AttachmentContext;

import java.io.File;
import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Display the file name (without its path) of the attachment that is
 * located by the enclosing <code>AttachmentContext</code>.
 */
public class AttachmentNameTag
extends ContextTagSupport
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(AttachmentNameTag.class.getName());

	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "AttachmentName";

	/**
	 * Finds the enclosing <code>AttachmentContext</code> and prints
	 * the name of its current file.
	 *  
	 * @throws JspTagException if there is no enclosing
	 * <code>AttachmentContext</code>.
	 */
	public int doStartTag() throws JspTagException {

		AttachmentContext ac = (AttachmentContext) findEnclosingContext(AttachmentContext.class);
		if (ac == null) {
			throwException(logCat, "servlet.jsptags.attach", "1", new Object[] { getTagName() });
		}

		// Only the last path segment is shown: "dir/sub/report.pdf" prints "report.pdf". A null
		// file name makes the File constructor throw before the check below.
		String s = new File(ac.getFileName()).getName();
		if (s != null) {
			try {
				// The name can come from an uploaded file, so it is escaped before being written
				// into the page.
				pageContext.getOut().print(escapeHtml(s));
			} catch (IOException ioe) {
				throwException(logCat, "servlet.jsptags", "1", new Object[] { ioe.getMessage(), getTagName() });
			}
		}
		return SKIP_BODY;
	}

	/**
	 * Encodes the HTML special characters of a text so that it is
	 * displayed as written.
	 */
	private static String escapeHtml(String text) {

		// Presized for the common case of no special characters; each escape adds at most five
		// characters.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				// Single quotes are escaped too, so the output is also valid inside single-quoted
				// attribute values.
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

    /**
	 * Returns the name of this tag.
	 */
	public String getTagName() {

		return TAG_NAME;
	}

}
