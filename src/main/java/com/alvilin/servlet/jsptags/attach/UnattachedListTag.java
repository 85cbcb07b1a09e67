package com.alvilin.servlet.jsptags.attach;

import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.AttachmentContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Iterates over the attachments kept in the session that are not yet
 * attached, in file name order.
 */
public class UnattachedListTag
extends ContextBodyTagSupport
implements AttachmentContext
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(UnattachedListTag.class.getName());

	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "UnattachedList";

	/**
	 * The map keys are compared as Strings; a non-String key would make the sort throw.
	 */
	private static TaskAttachmentComparator attchcomparator = new TaskAttachmentComparator();

	/*
	 *  The following fields are updated using:
	 *  <ol>
	 *  <li> {@link #doStartTag()} to read the attachments from the session
	 *  and to initialize the other fields of this class.
	 *  <li> {@link #locateNextAttachment()} to advance to the next
	 *  file name in the list.
	 *  </ol>
	 *  <p>
	 *  The value of {@link #index} is the index in the {@link #names}
	 *  list of the current file name.
	 *  The value of {@link #attachments} maps file names to attachment IDs.
	 */
	private Map attachments = null;

	/**
	 * Sorted copy of the map's keys. Iteration runs over this snapshot, not over the map.
	 */
	private List names = null;

	/**
	 * Current location in the list of attachments.
	 */
	private int index = -1;

	/**
	 * Read the unattached files from the session and
	 * locate the first attachment.
	 * <ol>
	 * <li> Get the attachments from the session.
	 * <li> Sort their file names.
	 * <li> Locate the first attachment.
	 * <li> Return <code>EVAL_BODY_TAG</code> if there a first attachment;
	 * otherwise <code>SKIP_BODY</code>.
	 * </ol>
	 *
	 * @return <code>SKIP_BODY</code> if there are no attachments;
	 * otherwise, <code>EVAL_BODY_TAG</code>.
	 */
	@SuppressWarnings("unchecked")
	public int doStartTag() throws JspException {

		// This key must match the one read by HasUnattachedTag.
		attachments = (Map) pageContext.getSession().getAttribute("com.alvilin.ATTACHMENTS_SESSION_KEY");
        // If we don't have a non-zero set, skip
        if (attachments == null) {
        	return SKIP_BODY;
        }

        // We'll go through through the set in filename order
        names = new ArrayList(attachments.keySet());
        Collections.sort(names, attchcomparator);
        index = -1;
        // An empty map still reaches locateNextAttachment, which returns SKIP_BODY at once.
        return locateNextAttachment();
	}

	/**
	 * Locate the next attachment in the list.
	 *
	 * @return <code>EVAL_BODY_TAG</code> if there is another attachment;
	 * otherwise <code>SKIP_BODY</code>.
	 */
	public int doAfterBody() throws JspException {
	    writeLastBodyContent(logCat);
		return locateNextAttachment();
	}

	/**
	 * Locate the next attachment in the list.
	 * <br>
	 * Increment the <code>index</code> to refer to the next file name
	 * and return...
	 * <ol>
	 * <li><code>EVAL_BODY_TAG</code>, new value of having the inner tags
	 * reevaluated.
	 * <li><code>SKIP_BODY</code> if we've exhausted the list of attachments.
	 * </ol>
	 *
	 * @return either <code>EVAL_BODY_TAG</code> or <code>SKIP_BODY</code>.
	 */
	private int locateNextAttachment() throws LswTagException {

		index++;
		// The bound is the map's size, which matches names only if the session map is left
		// unchanged during iteration.
		if (index < attachments.size()) {
			return BodyTag.EVAL_BODY_TAG;
		}
		return SKIP_BODY;
	}

	/**
	 * Return the ID of the current attachment.
	 *
	 * @see AttachmentContext#getAttachmentId()
	 */
	public BigDecimal getAttachmentId() throws LswTagException {
		// The file name is the map key; a name missing from the map yields null.
		return (BigDecimal) attachments.get(getFileName());
	}

	/**
	 * @see AttachmentContext#getFileName()
	 */
	public String getFileName() throws LswTagException {
		return (String) names.get(index);
	}

	/**
	 * @see AttachmentContext#getContentType()
	 */
	public String getContentType() throws LswTagException {
		// Unattached entries keep no content type, so this always returns null.
		return null;
	}


	/**
	 * Release any memory used by this tag.
	 */
	public void release() {

		attachments = null;
		names = null;
	}

	public String getTagName() {

		return TAG_NAME;
	}


	/**
	 * Comparator for sorting attachments by file name.
	 */
	private static class TaskAttachmentComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			String n1 = (String) o1;
			String n2 = (String) o2;
			return n1.compareToIgnoreCase(n2);
		}
	}
}
