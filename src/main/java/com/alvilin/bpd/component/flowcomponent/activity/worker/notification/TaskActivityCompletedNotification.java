/*
 * Carries a task activity's outcome back to the process engine, tied to the BPD token of the
 * waiting activity. The outcome is either output parameters on normal completion or exception data
 * on failure. Applying it to the engine records an instrumentation count for the process instance
 * and then hands off to the base notification. getWorkerData turns the stored fields into a
 * TaskActivityWorkerData for a target execution node, building it once and caching it in a
 * transient field. getResumedVersion returns a copy flagged as resumed and leaves this instance
 * unchanged.
 */
package com.alvilin.bpd.component.flowcomponent.activity.worker.notification;

import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerData;
import com.alvilin.bpd.runtime.engine.BPDEngine;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.bpd.runtime.engine.notification.BPDFlowObjectNotification;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.ProcessServerInstrumentations;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Map;

import org.jdom.Element;

public class TaskActivityCompletedNotification extends BPDFlowObjectNotification {
    
    private static final long serialVersionUID = -3067587026118750838L;

    /**
     * Identifies which waiting activity this completion belongs to;
     * TaskActivityCompletedNotificationFilter compares it with equals.
     */
    private BPDToken bpdToken;

    private BigDecimal userId;

    private ID activityId;

    private BigDecimal taskId;

    private Map<String, Object> outputParameters;

    private Timestamp startTime;

    private Timestamp completionTime;

    private Element exceptionData;

    /**
     * True only when built by the exception-data constructor; getWorkerData uses it to choose
     * which TaskActivityWorkerData constructor to call.
     */
    private boolean exceptionNotification;

    private boolean isResumed;

    /**
     * Transient cache, so it is not serialized and is rebuilt on the first getWorkerData call
     * after deserialization; the copy constructor does not carry it over either.
     */
    private transient TaskActivityWorkerData workerData;

    /**
     * Copy constructor used by getResumedVersion. The token, IDs, output map and exception element
     * are shared by reference. The two timestamps are cloned, so changing a copy's Timestamp does
     * not alter the original.
     */
    private TaskActivityCompletedNotification( TaskActivityCompletedNotification clone ) {
        bpdToken = clone.bpdToken;
        userId = clone.userId;
        activityId = clone.activityId;
        taskId = clone.taskId;
        outputParameters = clone.outputParameters;
        exceptionData = clone.exceptionData;
        exceptionNotification = clone.exceptionNotification;
        if( clone.startTime != null ) {
            startTime = (Timestamp)clone.startTime.clone();
        }
        if( clone.completionTime != null ) {
            completionTime = (Timestamp)clone.completionTime.clone();
        }

        isResumed = clone.isResumed;
    }

    /**
     * Normal-completion form: exceptionData stays null and both flags start false.
     */
    public TaskActivityCompletedNotification( BPDToken bpdToken, BigDecimal userId,
            ID activityId, Map<String, Object> outputParameters,
            BigDecimal taskId, Timestamp startTime, Timestamp completionTime ) {
        this.bpdToken = bpdToken;
        this.userId = userId;
        this.activityId = activityId;
        this.taskId = taskId;
        this.outputParameters = outputParameters;
        this.startTime = startTime;
        this.completionTime = completionTime;
        this.exceptionNotification = false;
        this.isResumed = false;
    }

    /**
     * Exception form: activityId, taskId and outputParameters are left null, so getWorkerData
     * passes a null taskId on this path.
     */
    public TaskActivityCompletedNotification( BPDToken bpdToken, BigDecimal userId, Element exceptionData, Timestamp startTime, Timestamp completionTime ){
        this.exceptionData = exceptionData;
        this.userId = userId;
        this.bpdToken = bpdToken;
        this.startTime = startTime;
        this.completionTime = completionTime;
        this.exceptionNotification = true;
        this.isResumed = false;
    }

    public ID getActivityId() {
        return activityId;
    }

    public BigDecimal getTaskId() {
        return taskId;
    }

    public Map<String, Object> getOutputParameters() {
        return outputParameters;
    }

    public BPDToken getBPDToken() {
        return bpdToken;
    }

    public BigDecimal getUserId() {
        return userId;
    }

    public Element getExceptionData(){
        return exceptionData;
    }

    public boolean isExceptionNotification(){
        return exceptionNotification;
    }

    public boolean isResumed() {
        return isResumed;
    }

    public String toString() {
        return "TaskActivityCompletedNotification(" +
                "bpdToken = " + bpdToken +
                ", userId = " + userId +
                ", activityId = " + activityId +
                ", outputParameters = " + outputParameters +
                ", exceptionData = " + exceptionData +
                ", exceptionNotificataion = " + exceptionNotification +
                ")";
    }

    /**
     * Counts the received task completion under the instance id converted to BigDecimal, then lets
     * the base class apply the notification.
     */
    public void applyToEngine( BPDInstance instance, BPDEngine engine ) throws AlraNoException {
        ProcessServerInstrumentations.bpdTaskCompleteReceives.record(ID.getBigDecimal(instance.getBpdInstanceId()));
        super.applyToEngine(instance, engine);
    }

    /**
     * Builds the worker data on the first call and returns that same object afterwards, so the
     * targetNode of any later call has no effect.
     */
    public BPDFlowComponentWorkerData getWorkerData( BPDExecutionTreeNode targetNode ) {
        if (workerData == null) {
            if (isExceptionNotification()) {
                workerData =
                        new TaskActivityWorkerData(userId, getExceptionData(), taskId, isResumed, startTime, completionTime);
            } else {
                // Runs on the first normal-completion call only. It passes the target node's root
                // and own versioning contexts together with the output parameters map, before that
                // same map is wrapped below.
                TWObject.setActivationVersioningContext(
                                        targetNode.getRootVersioningContext(),
                                        targetNode.getVersioningContext(),
                                        outputParameters,
                                        false);                
                // This constructor takes no resumed flag; only the exception path forwards
                // isResumed into the worker data.
                workerData = new TaskActivityWorkerData(userId, outputParameters, taskId, startTime, completionTime);
            }
        }
        return workerData;
    }

    /**
     * The copy's workerData starts null, so its worker data is rebuilt on demand and, on the
     * exception path, carries the resumed flag.
     */
    public TaskActivityCompletedNotification getResumedVersion() {
        TaskActivityCompletedNotification copyForResume = new TaskActivityCompletedNotification( this );
        copyForResume.isResumed = true;
        return copyForResume;
    }
}
