/*
 * Exposes, as a BooleanContext, whether the task summary of the nearest enclosing
 * TaskSummaryContext has an attachment. doStartTag reads the flag once into a field and isTrue
 * reports that field, so isTrue reflects the summary only after doStartTag has run; before that it
 * holds its initial true.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.TaskSummaryContext;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskHasAttachmentTag extends ContextTagSupport implements BooleanContext {

    //define the static public fileVersion String
    public static final String fileVersion =
        "#%#Id#%#";

    // define logCat
    private static final Category logCat = Logger.getLogger(TaskHasAttachmentTag.class.getName());

    public static final String TAG_NAME = "TaskHasAttachment";

    // variables
    /**
     * true if attachments
     */
    private boolean hasAttachment = true;

    public int doStartTag() throws JspTagException {
        try {
            // obtain the TaskSummaryContext enclosing this tag
            TaskSummaryContext tsc = (TaskSummaryContext)findEnclosingContext(TaskSummaryContext.class);
            // obtain the summary
            ExtendedTaskSummary taskSummary = tsc.getTaskSummary();
            // get the hasAttachment attributes:
            hasAttachment = taskSummary.hasAttachment();
        } catch (NullPointerException npe) {
            // A missing enclosing context or a context without a summary shows up as a
            // NullPointerException, which is turned into tag error 7 carrying the tag name.
            throwException(logCat, "servlet.jsptags.task", "7", new Object[]{getTagName()});
        }
        // The body is included whether the flag came out true or false.
        return EVAL_BODY_INCLUDE;
    }

    // implement the boolean context:
    public boolean isTrue() {
        return hasAttachment;
    }

    public String getTagName() {
        return TaskHasAttachmentTag.TAG_NAME;
    } 
}
