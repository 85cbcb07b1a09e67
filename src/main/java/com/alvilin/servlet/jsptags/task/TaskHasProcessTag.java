package com.alvilin.servlet.jsptags.task;

import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.TaskSummaryContext;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskHasProcessTag extends ContextTagSupport implements BooleanContext {

    //define the static public fileVersion String
    public static final String fileVersion =
        "#%#Id#%#";

    // define logCat
    private static final Category logCat = Logger.getLogger(TaskHasProcessTag.class.getName());

    public static final String TAG_NAME = "TaskHasProcess";

    /**
     * true if the task has a process and its status does not start with "2"
     */
    private boolean hasProcess = true;

    public int doStartTag() throws JspTagException {
        try {
            // obtain the TaskSummaryContext enclosing this tag
            TaskSummaryContext tsc = (TaskSummaryContext)findEnclosingContext(TaskSummaryContext.class);
            // obtain the summary
            ExtendedTaskSummary taskSummary = tsc.getTaskSummary();
            // get the process flag, considering the status
            hasProcess = (taskSummary.hasProcess() && taskSummary.getStatus() != null && !taskSummary.getStatus().startsWith("2"));
        } catch (NullPointerException npe) {
            throwException(logCat, "servlet.jsptags.task", "7", new Object[]{getTagName()});
        }
        return EVAL_BODY_INCLUDE;
    }

    // implement the boolean context:
    public boolean isTrue() {
        return hasProcess;
    }

    public String getTagName() {
        return TaskHasProcessTag.TAG_NAME;
    } 
}
