/*
 * Describes one process instance: its numeric id, the resolved id of its diagram, the guid of the
 * currently active unit, and its workflow units keyed by string, on top of the active flag and
 * counters of AbstractProcess. Every value comes in through the constructor and is only read
 * afterwards.
 */
package com.alvilin.server.processmonitor.data;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

public class Process extends AbstractProcess {
    private BigDecimal processId;
    private ResolvedID<POType.BPD> diagramId;
    private String activeUnitGuid;

    private Map<String, WorkflowUnit> workflowUnits;

    public Process(BigDecimal processId, ResolvedID<POType.BPD> diagramId, boolean active, String activeUnitGuid,
                   Map<String,WorkflowUnit> workflowUnits,
                   long lastEnterTimestamp, long lastDuration, long count, long totalDuration) {
        super(active, lastEnterTimestamp, lastDuration, count, totalDuration);
        this.processId = processId;
        this.diagramId = diagramId;
        this.activeUnitGuid = activeUnitGuid;
        this.workflowUnits = workflowUnits;
    }

    public ResolvedID<POType.BPD> getDiagramId() {
        return diagramId;
    }

    public BigDecimal getProcessId() {
        return processId;
    }

    public String getActiveUnitGuid() {
        return activeUnitGuid;
    }

    public Map<String, WorkflowUnit> getWorkflowUnits() {
        // The map is stored by reference, so this read-only view still shows any later changes the
        // creator makes to it; a null map is returned as null.
        return workflowUnits != null ? Collections.unmodifiableMap(workflowUnits) : null;
    }    
}
