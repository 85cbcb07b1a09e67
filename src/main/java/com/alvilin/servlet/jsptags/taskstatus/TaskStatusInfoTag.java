/*
 * Base for tags that print one value of a task status: doStartTag finds the enclosing
 * TaskStatusContext, asks the subclass for the text through getInsertValue, and writes it to the
 * page. A null value prints nothing, and the tag never evaluates its body.
 */
package com.alvilin.servlet.jsptags.taskstatus;

import com.alvilin.data.TaskStatus;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.TaskStatusContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public abstract class TaskStatusInfoTag extends ContextTagSupport {
	public static final String fileVersion = "#%#Id#%#";
	private static final Category logCat = Logger
			.getLogger(TaskStatusInfoTag.class.getName());

	protected abstract String getInsertValue(TaskStatus taskstatus)
			throws LswTagException;

	public int doStartTag() throws JspTagException {
		TaskStatusContext tsc = (TaskStatusContext) findEnclosingContext(TaskStatusContext.class);

		// With no enclosing context there is no status to read, so the tag reports an error
		// carrying its own tag name.
		if (tsc == null)
			throwException(logCat, "servlet.jsptags.taskstatus", "1", new Object[] { getTagName() });

		String value = getInsertValue(tsc.getTaskStatus());
		if (value != null) {
			try {
				JspWriter out = pageContext.getOut();
				out.print(value);
			} catch (IOException ioe) {
				throwException(logCat, "servlet.jsptags", "1", new Object[] {
						ioe.getMessage(), getTagName() });
			}
		}

		return (SKIP_BODY);
	}
}
