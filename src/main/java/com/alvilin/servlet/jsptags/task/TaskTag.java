package com.alvilin.servlet.jsptags.task;

import com.alvilin.client.delegate.TaskDelegateFactory;
import com.alvilin.data.Task;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.utility.ExceptionLogger;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * The TaskTag allows you to extract task information for a specific task.
 */
public class TaskTag extends AbstractTaskTag {

    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger (TaskTag.class.getName ());

    public static final String TAG_NAME = "Task";

    /**
     * Populate task with the specified task instance, or with an empty task if no task id is given.
     *
     * @throws com.alvilin.servlet.exceptions.LswTagException if the task cannot be read
     */
    protected void readTask() throws LswTagException {

        String taskId = getZTaskId ();
        if ((taskId != null) && !taskId.equals ("-1")) {

            // Mode defaults to 0, and that default is kept when zMode is not a number.
            int mode = 0;
            if (getZMode () != null) {
                try {
                    mode = Integer.parseInt (getZMode ());
                }
                catch (NumberFormatException nfe) {
                    ExceptionLogger.ignoreException (nfe);
                }
            }

            try {
                task = TaskDelegateFactory.getInstance().newInstance().getDetail(getUserPreference (), taskId, mode);
            }
            catch (Exception re) {
                throwException( logCat, "servlet.jsptags.task", "5", new Object[]{"normal", taskId, re.getMessage(), re.getClass()}, re);
            }
        }
        else {
            if (logCat.isDebugEnabled())
                logCat.debug("Null or -1 taskId found");
            task = new Task();
        }

    }

    public String getTagName () {
        return TAG_NAME;
    }

}
