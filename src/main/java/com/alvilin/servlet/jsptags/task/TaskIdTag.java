/*
 * Supplies the task summary's id as the value that TaskSummaryInfoTag inserts for the TaskId tag.
 * A null summary returns null rather than an empty string, leaving the base class to decide how a
 * missing value is handled.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskIdTag extends TaskSummaryInfoTag {

    //define the static public fileVersion String
    public static final String fileVersion =
        "#%#Id#%#";

    // define logCat
    private static final Category logCat = Logger.getLogger(TaskIdTag.class.getName());

    public static final String TAG_NAME = "TaskId";

    protected String getInsertValue(ExtendedTaskSummary taskSummary)
            throws LswTagException {
        if (taskSummary != null) {
            return taskSummary.getId();
        }
        return null;
    }

    public String getTagName() {
        return TaskIdTag.TAG_NAME;
    } 
}
