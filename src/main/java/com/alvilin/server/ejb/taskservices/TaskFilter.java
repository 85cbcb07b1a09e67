/*
 * Serializable holder for the criteria passed to TaskServicesInterface.findTasks: a BPD instance
 * id, a flow object id and a task id, each set and read through plain accessors.
 */
package com.alvilin.server.ejb.taskservices;

import com.alvilin.bpd.runtime.BPDInstanceId;

import java.io.Serializable;
import java.math.BigDecimal;

public class TaskFilter implements Serializable {

    /**
     * Every field starts null and nothing here validates it, so a filter may carry any combination
     * of set criteria.
     */
    private BPDInstanceId bpdInstanceId;
    private String flowObjectId;
    private BigDecimal taskId;

    public BPDInstanceId getBpdInstanceId() {
        return bpdInstanceId;
    }

    public void setBpdInstanceId(BPDInstanceId bpdInstanceId) {
        this.bpdInstanceId = bpdInstanceId;
    }

    public String getFlowObjectId() {
        return flowObjectId;
    }

    public void setFlowObjectId(String flowObjectId) {
        this.flowObjectId = flowObjectId;
    }

    public BigDecimal getTaskId() {
        return taskId;
    }

    public void setTaskId(BigDecimal taskId) {
        this.taskId = taskId;
    }

    public String toString() {
        return "TaskFilter(bpdInstanceId = " + bpdInstanceId + ", flowObjectId = " + flowObjectId + ")";
    }
}
