package com.alvilin.servlet.jsptags.attach;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.AttachmentContext;

import java.io.IOException;
import java.math.BigDecimal;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Display the ID of the attachment that is located by the enclosing
 * <code>AttachmentContext</code>.
 */
public class AttachmentIdTag
extends ContextTagSupport
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(AttachmentIdTag.class.getName());

	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "AttachmentId";

	/**
	 * Find the enclosing AttachmentContext and print the attachment ID.
	 *
	 * @throws JspTagException if there is no enclosing
	 * AttachmentContext.
	 */
	public int doStartTag() throws JspTagException {

		// The context is the nearest enclosing tag implementing AttachmentContext, such as the
		// attached or unattached list tags.
		AttachmentContext ac = (AttachmentContext) findEnclosingContext(AttachmentContext.class);
		if (ac == null) {
			// Execution is assumed not to continue past this call, because ac is used next.
			throwException(logCat, "servlet.jsptags.attach", "1", new Object[] { getTagName() });
		}
		BigDecimal id = ac.getAttachmentId();
		// A null ID prints nothing rather than the text "null", for example for a name missing
		// from the unattached map.
		if (id != null) {
			try {
				pageContext.getOut().print(id.toString());
			} catch (IOException ioe) {
				throwException(logCat, "servlet.jsptags", "1", new Object[] { ioe.getMessage(), getTagName() });
			}
		}
		// This tag only prints, so any body it has is ignored.
		return SKIP_BODY;
	}

    /**
	 * Returns the name of this tag.
	 */
	public String getTagName() {

		return TAG_NAME;
	}

}
