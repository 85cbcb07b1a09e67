/*
 * Prints the display name of the current snapshot of the enclosing SnapshotListTag and skips its
 * own body.
 */
package com.alvilin.servlet.jsptags.epv;

import com.alvilin.servlet.jsptags.ContextTagSupport;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Displays snapshot name
 * 
 */
public class SnapshotNameTag extends ContextTagSupport {
	private static final long serialVersionUID = 1138101241654381580L;
	private static final Category logCat = Logger.getLogger(SnapshotNameTag.class.getName());

	public String getTagName() {
		return "SnapshotName";
	}

    /**
     * Performs processing of the start tag
     */
    public int doStartTag() throws JspTagException {
		// The snapshot is only set while the enclosing list tag is evaluating its body, so this
		// tag has to be placed inside that body.
		SnapshotListTag slt = (SnapshotListTag) findEnclosingContext(SnapshotListTag.class);
        if (slt == null)
            throwException(logCat, "servlet.jsptags.epv", "1", new Object[] { getTagName() });
        String s = slt.getSnapshot().getDisplayName();
        // A null display name prints nothing, and the tag still returns SKIP_BODY.
        if (s != null)
            try {
                pageContext.getOut().print(s);
            } catch (IOException ioe) {
                throwException(logCat, "servlet.jsptags", "1", new Object[] { getTagName() });
            }
        return SKIP_BODY;
    }

}
