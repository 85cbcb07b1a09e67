package com.alvilin.servlet.jsptags.task;

import com.alvilin.data.Task;
import com.alvilin.servlet.exceptions.LswTagException;

import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Writes a task's closed date, formatted with the zDateFormat attribute.
 */
public class TaskClosedDateTag extends TaskInfoTag {

    //define the static public fileVersion String
    public static final String fileVersion =
        "#%#Id#%#";

    // define logCat
    private static final Category logCat = Logger.getLogger(TaskClosedDateTag.class.getName());

    public static final String TAG_NAME = "TaskClosedDate";

    //constants for the attributes
    /*
     * Attributes for the _lsw:TaskClosedDate element
     *
     */
    //assign a value to each of the attribute name constants
    public static final String ATTR_FORMAT = "zDateFormat";
    //make a list of the attribute names
    public static final String[] ATTRIBUTE_NAMES =
    {ATTR_FORMAT};

    //add variables for the attribues
    /*
     * the format for formatting the date
     */
    private String format = null;
    //add getter and setter methods for the attributes
    public void setZDateFormat(String format) {
      this.format = format;
    }

    public String getZDateFormat() {
      // A value set on the tag wins. Otherwise it is read by name and kept until release().
      if(this.format == null) this.format = getStringValue(ATTR_FORMAT);
      return this.format;
    }

    protected String getInsertValue(Task task)
            throws LswTagException {
        if (task != null) {
            Date d = task.getDateClosed();
            if (d != null) {
                DateFormat df = asDateFormat(getZDateFormat());
                return df.format(d);
            }
        }
        // The result is null when there is no task or the task has no closed date.
        return null;
    }

    public void release() {
        // The format is cleared so a reused tag does not keep an earlier page's format.
        this.format = null;
        super.release();
    }
    
    /** 
     * 
     * @return the name of this tag 
     */
    public String getTagName() {
        return TaskClosedDateTag.TAG_NAME;
    } 
}
