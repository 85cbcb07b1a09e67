/*
 * Holds the due date picked on the web screen. TaskActionWebUI.processScreen builds it and
 * TaskActionWorker reads it back from the worker's shared data.
 */
package com.alvilin.component.taskaction.worker;

import com.alvilin.component.common.worker.WorkerData;

import java.sql.Timestamp;

public class TaskActionWorkerData extends WorkerData
{
    Timestamp newDueDate;

    /**
     * The no-argument constructor leaves the date null.
     */
    public TaskActionWorkerData(){}
    public TaskActionWorkerData(Timestamp newDueDate)
    {
        this.newDueDate = newDueDate;
    }

    public Timestamp getNewDueDate()
    {
        return newDueDate;
    }

}
