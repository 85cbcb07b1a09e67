/*
 * Holds an action status in public fields: id, which is -1 until assigned, plus name and
 * description.
 */
package com.alvilin.data;

public class TaskActionStatus implements java.io.Serializable {
    public TaskActionStatus() {
        super();
    }

    public int id = -1;
    public java.lang.String name = null;
    public java.lang.String description = null;
}
