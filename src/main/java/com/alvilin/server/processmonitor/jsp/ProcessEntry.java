/*
 * Display row for one process, built from a Process and then completed through its setters. The
 * constructor copies the process and diagram ids and the active unit guid, and through
 * AbstractProcessEntry it also copies the state and counters. It takes the versioning context from
 * the diagram id so that getProcessAppName can look up names. The diagram name, the workflow unit
 * entries and their total count are not taken from the Process and stay unset until their setters
 * or setValue are called. getValue and setValue handle this class's keys and pass any other key up
 * the parent chain.
 */
package com.alvilin.server.processmonitor.jsp;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;

import java.math.BigDecimal;
import java.util.Map;

public class ProcessEntry extends AbstractProcessEntry {
    private BigDecimal processId;
    private ResolvedID<POType.BPD> diagramId;
    private String diagramName;
    private String activeWorkflowUnitGuid;
    private Map<String, WorkflowUnitEntry<ProcessEntry>> workflowUnits;
    private long workflowUnitTotalCount;

    /**
     * Leaves every field unset, including the versioning context.
     */
    public ProcessEntry() {

    }

    public ProcessEntry(com.alvilin.server.processmonitor.data.Process p) {
        super(p);
        processId = p.getProcessId();
        diagramId = p.getDiagramId();
        activeWorkflowUnitGuid = p.getActiveUnitGuid();
        // A Process whose diagram id is null makes this line throw NullPointerException.
        context = p.getDiagramId().getVersioningContext();
    }

    public String getDiagramName() {
        return diagramName;
    }

    public void setDiagramName(String diagramName) {
        this.diagramName = diagramName;
    }

    public String getActiveWorkflowUnitGuid() {
        return activeWorkflowUnitGuid;
    }

    public void setActiveWorkflowUnitGuid(String activeWorkflowUnitGuid) {
        this.activeWorkflowUnitGuid = activeWorkflowUnitGuid;
    }

    public ResolvedID<POType.BPD> getDiagramId() {
        return diagramId;
    }

    public void setDiagramId(ResolvedID<POType.BPD> diagramId) {
        this.diagramId = diagramId;
    }

    public BigDecimal getProcessId() {
        return processId;
    }

    public void setProcessId(BigDecimal processId) {
        this.processId = processId;
    }

    public Map<String, WorkflowUnitEntry<ProcessEntry>> getWorkflowUnits() {
        return workflowUnits;
    }

    public void setWorkflowUnits(Map<String, WorkflowUnitEntry<ProcessEntry>> workflowUnits) {
        this.workflowUnits = workflowUnits;
    }

    public long getWorkflowUnitTotalCount() {
        return workflowUnitTotalCount;
    }

    public void setWorkflowUnitTotalCount(long workflowUnitTotalCount) {
        this.workflowUnitTotalCount = workflowUnitTotalCount;
    }

    /**
     * Unmatched keys fall through to AbstractProcessEntry for "state" and to ExecutionUnitEntry
     * for the counter keys; workflowUnits has no key.
     */
    public Object getValue(String key) {
        if ("processId".equals(key)) {
            return processId;
        } else if ("diagramId".equals(key)) {
            return diagramId;
        } else if ("diagramName".equals(key)) {
            return diagramName;
        } else if ("activeWorkflowUnitGuid".equals(key)) {
            return activeWorkflowUnitGuid;
        } else if ("workflowUnitTotalCount".equals(key)) {
            return workflowUnitTotalCount;
        } else
            return super.getValue(key);
    }

    /**
     * The diagramId cast is unchecked because generic types are erased, so only being a ResolvedID
     * is checked at runtime. workflowUnitTotalCount needs a Long, and null there throws
     * NullPointerException on unboxing.
     */
    @SuppressWarnings({"unchecked"})
    public Object setValue(String key, Object value) {
        if ("processId".equals(key)) {
            BigDecimal oldValue = this.processId;
            this.processId = (BigDecimal) value;
            return oldValue;
        } else if ("diagramId".equals(key)) {
            ResolvedID<POType.BPD> oldValue = this.diagramId;
            this.diagramId = (ResolvedID<POType.BPD>) value;
            return oldValue;
        } else if ("diagramName".equals(key)) {
            String oldValue = this.diagramName;
            this.diagramName = (String) value;
            return oldValue;
        } else if ("activeWorkflowUnitGuid".equals(key)) {
            String oldValue = this.activeWorkflowUnitGuid;
            this.activeWorkflowUnitGuid = (String) value;
            return oldValue;
        } else if ("workflowUnitTotalCount".equals(key)) {
            Long oldValue = this.workflowUnitTotalCount;
            this.workflowUnitTotalCount = (Long) value;
            return oldValue;
        } else
            return super.setValue(key, value);
    }
}
