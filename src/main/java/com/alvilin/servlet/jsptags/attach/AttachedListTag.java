package com.alvilin.servlet.jsptags.attach;

import com.alvilin.data.TaskAttachment;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.AttachmentContext;
import com.alvilin.servlet.jsptags.context.TaskContext;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Determines the number of attachments (files) associated with
 * this <code>Task</code> and locates the first of them.
 */
public class AttachedListTag
extends ContextBodyTagSupport
implements AttachmentContext
{

	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(AttachedListTag.class.getName());

	/**
	 * The name of this tag.
	 */
	public static final String TAG_NAME = "AttachedList";

	/**
	 * One shared instance serves every tag; it keeps no state, so concurrent pages can use it.
	 */
	private static TaskAttachmentComparator attachmentComparator = new TaskAttachmentComparator();

	/*
	 *  The following fields are updated using:
	 *  <ol>
	 *  <li> {@link #doStartTag()} to locate the <code>Task</code> that is in
	 *  the context and to initialize the other fields of this class.
	 *  <li> {@link #locateNextAttachment()} to advance to the next
	 *  <code>TaskAttachment</code> in the list.
	 *  </ol>
	 *  <p>
	 *  The value of {@link #index} is the index in the {@link #attachments}
	 *  array of the current <code>TaskAttachment</code>.
	 *  The value of {@link #attachments} is the array of
	 *  <code>TaskAttachment</code> objects.
	 */
	private TaskAttachment[] attachments = null;

	/**
	 * Current location in the list of attachments.
	 */
	private int index = -1;

	/**
	 * Locate the <code>Task</code>that is in the context and
	 * locate the first attachment.
	 * <ol>
	 * <li> Locate the enclosing TaskContext.
	 * <li> Get the list of attachments.
	 * <li> Locate the first attachment.
	 * <li> Return <code>EVAL_BODY_TAG</code> if there a first attachment;
	 * otherwise <code>SKIP_BODY</code>.
	 * </ol>
	 *
	 * @throws JspException if there is no Task in the context.
	 * @return <code>SKIP_BODY</code> if there are no attachments;
	 * otherwise, <code>EVAL_BODY_TAG</code>.
	 */
	public int doStartTag() throws JspException {

		// The Task comes from the nearest enclosing tag that implements TaskContext.
		TaskContext tc =(TaskContext) findEnclosingContext(TaskContext.class);
	    if (tc == null) {
	        // Execution is assumed not to continue past this call, because tc is dereferenced just
	        // below.
	        throwException(logCat, "servlet.jsptags.attach", "2", new Object[] { getTagName() });
	    }
	    // The array is sorted in place below, so whatever array the Task hands out is reordered
	    // too.
	    attachments = tc.getTask().getTaskAttachment();
        // If we don't have a non-zero set, skip
        if (attachments == null) {
        	// A null array skips the body; an empty array reaches locateNextAttachment and skips
        	// there, since index 0 is not below length 0.
        	return SKIP_BODY;
        }

        // We'll go through through the set in filename order
        Arrays.sort(attachments, attachmentComparator);
        // The tag may be reused for another invocation, so the cursor must start before the first
        // element each time.
        index = -1;
        return locateNextAttachment();
	}

	/**
	 * Locate the next attachment in the list.
	 *
	 * @return <code>EVAL_BODY_TAG</code> if there is another attachment;
	 * otherwise <code>SKIP_BODY</code>.
	 */
	public int doAfterBody() throws JspException {
	    // The body of the previous pass is written out before advancing, so each attachment's
	    // output appears in sorted order.
	    writeLastBodyContent(logCat);
		return locateNextAttachment();
	}

	/**
	 * Locate the next attachment in the list.
	 * <br>
	 * Increment the <code>index</code> to refer to the next object in the
	 * array and return...
	 * <ol>
	 * <li><code>EVAL_BODY_TAG</code>, new value of having the inner tags
	 * reevaluated.
	 * <li><code>SKIP_BODY</code> if we've exhausted the list of attachments.
	 * </ol>
	 *
	 * @return either <code>EVAL_BODY_TAG</code> or <code>SKIP_BODY</code>.
	 */
	private int locateNextAttachment() throws LswTagException {

		// Advance first: from -1 the first call lands on 0. With 3 attachments, calls return EVAL,
		// EVAL, EVAL, then SKIP at index 3.
		index++;
		if (index < attachments.length) {
			return BodyTag.EVAL_BODY_TAG;
		}
		return SKIP_BODY;
	}

	/**
	 * Return the ID of the current <code>TaskAttachment</code>.
	 *
	 * @see AttachmentContext#getAttachmentId()
	 */
	public BigDecimal getAttachmentId() throws LswTagException {
		// Valid only while the body is being evaluated; outside that, index can equal
		// attachments.length.
		return attachments[index].getId();
	}

	/**
	 * @see AttachmentContext#getFileName()
	 */
	public String getFileName() throws LswTagException {
		return attachments[index].getFileName();
	}

	/**
	 * @see AttachmentContext#getContentType()
	 */
	public String getContentType() throws LswTagException {
		return attachments[index].getContentType();
	}


	/**
	 * Release any memory used by this tag.
	 */
	public void release() {

		attachments = null;
	}

	public String getTagName() {

		return TAG_NAME;
	}


	/**
	 * Comparator for sorting attachments by file name.
	 */
	private static class TaskAttachmentComparator implements Comparator {

		/**
		 * A null file name on either attachment makes the sort throw. Names differing only in case
		 * compare equal, and the sort keeps their existing order.
		 */
		public int compare(Object o1, Object o2) {
			TaskAttachment a1 = (TaskAttachment) o1;
			TaskAttachment a2 = (TaskAttachment) o2;
			return a1.getFileName().compareToIgnoreCase(a2.getFileName());
		}
	}
}
