package com.alvilin.servlet.jsptags.task;

import com.alvilin.data.Task;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.TaskContext;

import java.math.BigDecimal;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskIsToUserTag extends ContextTagSupport implements BooleanContext {

    //define the static public fileVersion String
    public static final String fileVersion =
        "#%#Id#%#";

    // define logCat
    private static final Category logCat = Logger.getLogger(TaskIsToUserTag.class.getName());

    public static final String TAG_NAME = "TaskIsToUser";

    /**
     * user id marking a task that is not sent to a user
     */
    private static final BigDecimal NO_USER_ID = BigDecimal.valueOf(-1);

    /**
     * true if the task is sent to a user
     */
  private boolean isToUser = false;

    public int doStartTag() throws JspTagException {
        try {
            /*
             * obtain the enclosing TaskContext
             */
            TaskContext tc = (TaskContext)findEnclosingContext(TaskContext.class);
            Task task = tc.getTask();
            // check whether the task has a user:
            isToUser = false;
            // BigDecimal.equals compares scale as well as value, so only -1 with scale 0 matches
            // NO_USER_ID.
            if (task.getUserId() != null && !task.getUserId().equals(NO_USER_ID)) isToUser = true;
        } catch (NullPointerException npe) {
            throwException(logCat, "servlet.jsptags.task", "7", new Object[]{getTagName()});
        }
        return EVAL_BODY_INCLUDE;
    }

    // implement the boolean context:
    public boolean isTrue() {
        return isToUser;
    }

    public String getTagName() {
        return TaskIsToUserTag.TAG_NAME;
    } 
}
