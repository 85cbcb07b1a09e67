/*
 * Supplies the task's narrative for TaskInfoTag, which finds the enclosing TaskContext, calls
 * getInsertValue and prints any non-null result.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.data.Task;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskNarrativeTag extends TaskInfoTag {

    //define the static public fileVersion String
    public static final String fileVersion =
        "#%#Id#%#";

    // define logCat
    private static final Category logCat = Logger.getLogger(TaskNarrativeTag.class.getName());

    public static final String TAG_NAME = "TaskNarrative";

    protected String getInsertValue(Task task)
            throws LswTagException {
        if (task != null) {
            String[] narrative = task.getNarrative();
            if (narrative != null) {
                StringBuffer sb = new StringBuffer(256);
                // Lines are joined with no separator, so {"ab", "cd"} gives abcd; an empty array
                // gives an empty string, which is still printed, while a null task or narrative
                // gives null and nothing is printed.
                for (int i = 0; i < narrative.length; i++) {
                    sb.append(narrative[i]);
                }
                return sb.toString();
            }
        }
        return null;
    }

    public String getTagName() {
        return TaskNarrativeTag.TAG_NAME;
    } 
}
