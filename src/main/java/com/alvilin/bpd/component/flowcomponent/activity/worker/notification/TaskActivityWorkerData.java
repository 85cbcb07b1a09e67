/*
 * Holds a task completion's results for the activity worker and offers no setters. One constructor
 * fills output parameters for a normal finish; the other fills exception data and the resumed
 * flag. exceptionDataPresent records which constructor ran, so a failure can be told from a
 * completion even when the exception element itself is null.
 */
package com.alvilin.bpd.component.flowcomponent.activity.worker.notification;

import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerData;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Map;

import org.jdom.Element;

public class TaskActivityWorkerData implements BPDFlowComponentWorkerData {
    private BigDecimal userId;
    private BigDecimal taskId;
    private Map<String, Object> outputParameters;
    private Element exceptionData;
    private Timestamp startTime;
    private Timestamp completionTime;
    /**
     * Set true only by the exception constructor; readers should test this rather than
     * exceptionData for null.
     */
    private boolean exceptionDataPresent;
    /**
     * Stays false unless the exception constructor sets it.
     */
    private boolean isResumed;

    /**
     * Normal-completion form; exceptionData stays null and isResumed stays false.
     */
    public TaskActivityWorkerData( BigDecimal userId, Map<String, Object> outputParameters, BigDecimal taskId, Timestamp startTime, Timestamp completionTime )
    {
        this.userId = userId;
        this.taskId = taskId;
        this.startTime = startTime;
        this.completionTime = completionTime;
        this.outputParameters = outputParameters;
        this.taskId = taskId;
        this.exceptionDataPresent = false;   
    }

    /**
     * Failure form; outputParameters stays null.
     */
    public TaskActivityWorkerData( BigDecimal userId, Element exceptionData, BigDecimal taskId, boolean isResumed, Timestamp startTime, Timestamp completionTime ){
        this.userId = userId;
        this.taskId = taskId;
        this.startTime = startTime;
        this.completionTime = completionTime;
        this.exceptionData = exceptionData;
        this.taskId = taskId;
        this.exceptionDataPresent = true;   
        this.isResumed = isResumed;
    }

    /**
     * Returns the map that was passed in, not a copy, so a change made through it is also seen by
     * the notification that built this object.
     */
    public Map<String, Object> getOutputParameters()
    {
        return outputParameters;
    }

    public BigDecimal getUserId()
    {
        return userId;
    }

    public BigDecimal getTaskId() {
        return taskId;
    }

    public Timestamp getStartTime() {
        return startTime;
    }    

    public Timestamp getCompletionTime() {
        return completionTime;
    }
    
    public Element getExceptionData()
    {
        return exceptionData;
    }
    
    public boolean isExceptionDataPresent() {
        return exceptionDataPresent;
    }

    public boolean isResumed() {
        return isResumed;
    }

    public String toString() {
        return "TaskActivityWokerData( " +
                "userId=" + userId +
                ", outputParameters=" + outputParameters +
                ", exceptionData=" + exceptionData + 
                ", exceptionDataPresent=" + exceptionDataPresent + 
                ", isResumed=" + isResumed +
                ")";
    }
}
