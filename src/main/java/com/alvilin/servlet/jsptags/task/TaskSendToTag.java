package com.alvilin.servlet.jsptags.task;

import com.alvilin.data.Task;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Inserts a task's recipients joined by ";" and limited to zLength.
 */
public class TaskSendToTag extends TaskInfoTag {

    //define the static public fileVersion String
    public static final String fileVersion =
        "#%#Id#%#";

    // define logCat
    private static final Category logCat = Logger.getLogger(TaskSendToTag.class.getName());

    public static final String TAG_NAME = "TaskSendTo";

    //constants for the attributes
    /*
     * Attributes for the _lsw:TaskSendTo element
     */
    //assign a value to each of the attribute name constants
    public static final String ATTR_LENGTH = "zLength";
    //make a list of the attribute names
    public static final String[] ATTRIBUTE_NAMES =
    {ATTR_LENGTH};


    //add variables for the attributes
    private String length = null;

    //add getter and setter methods for the attributes
    public void setZLength(String length) {
      this.length = length;
    }

    public String getZLength() {
      // The looked-up value is not stored, so each call looks it up again.
      if(this.length != null) return this.length;
      return getStringValue(ATTR_LENGTH);
    }

    protected String getInsertValue(Task task)
            throws LswTagException {
        if (task != null) {
            // Only a status whose text starts with "2" yields recipients. Any other or missing
            // status, or no recipient list, inserts null.
            if (task.getStatus() != null && task.getStatus().startsWith("2")) {
                String[] sendTo = task.getSendTo();
                if (sendTo != null) {
                    StringBuffer sb = new StringBuffer(256);
                    for (int i = 0; i < sendTo.length; i++) {
                        sb.append(sendTo[i]);
                        // No separator follows the last entry, e.g. {"a","b"} gives "a;b" and an
                        // empty array gives "".
                        if (i < sendTo.length - 1) sb.append(";");
                    }

                    // zLength must be a decimal integer; a missing or non-numeric value throws
                    // NumberFormatException.
                    int length = Integer.parseInt(getZLength());

                    return asLimitedLengthString(sb.toString(), length);
                }
            }
        }
        return null;
    }

    public String getTagName() {
        return TaskSendToTag.TAG_NAME;
    }
}
