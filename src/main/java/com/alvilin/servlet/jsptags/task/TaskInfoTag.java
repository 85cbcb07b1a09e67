package com.alvilin.servlet.jsptags.task;

import com.alvilin.data.Task;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.TaskContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Base class for tags that print one value of the enclosing task. Subclasses only choose the value
 * and the tag name.
 */
public abstract class TaskInfoTag extends ContextTagSupport {

    //define the static public fileVersion String
    public static final String fileVersion =
        "#%#Id#%#";

    // define logCat
    private static final Category logCat = Logger.getLogger(TaskInfoTag.class.getName());

    public int doStartTag() throws JspTagException {
        // obtain the TaskContext enclosing this tag
        TaskContext tc = (TaskContext)findEnclosingContext(TaskContext.class);
        // Without an enclosing TaskContext there is no task to read, so error "1" is reported with
        // the tag name.
        if (tc == null) {
            throwException(logCat, "servlet.jsptags.task", "1", new Object[]{getTagName()});
        }
        // obtain the value to insert for the task
        String s = getInsertValue(tc.getTask());
        // A null value prints nothing, not the text "null". Either way the body is skipped.
        if (s == null) return SKIP_BODY;
        try {
            pageContext.getOut().print(s);
        } catch (IOException ioe) {
            // Write failures are reported with the I/O message and the tag name.
            throwException(logCat, "servlet.jsptags", "1", new Object[]{ioe.getMessage(), getTagName()});
        }
        return SKIP_BODY;
    }

    // define the abstract methods for the subclass to override
    /**
     * extract the specific value to insert
     *
     * @param task the task whose attribute we're accessing
     * @return the string to insert
     * @exception LswTagException if there's a problem
     */
    protected abstract String getInsertValue(Task task) throws LswTagException;
}
