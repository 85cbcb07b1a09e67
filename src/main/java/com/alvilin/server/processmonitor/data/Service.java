/*
 * Holds one service run: its context guid, the id of the process it belongs to, the resolved id of
 * its diagram, the active unit guid and its workflow units, plus the active flag and counters of
 * AbstractProcess. The constructor takes every value once, and the getters only read them
 * afterwards.
 */
package com.alvilin.server.processmonitor.data;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

public class Service extends AbstractProcess {
    private String contextGuid;
    private ResolvedID<POType.TWProcess> diagramId;
    private BigDecimal parentProcessId;
    private String activeUnitGuid;

    private Map<String, WorkflowUnit> workflowUnits;

    /**
     * Argument order differs from field order: parentProcessId comes second, and the third
     * argument, resolvedId, is stored as diagramId.
     */
    public Service(String contextGuid, BigDecimal parentProcessId, ResolvedID<POType.TWProcess> resolvedId,
                   boolean active, String activeUnitGuid, Map<String,WorkflowUnit> workflowUnits,
                   long lastEnterTimestamp, long lastDuration, long count, long totalDuration) {
        super(active, lastEnterTimestamp, lastDuration, count, totalDuration);
        this.contextGuid = contextGuid;
        this.diagramId = resolvedId;
        this.parentProcessId = parentProcessId;
        this.activeUnitGuid = activeUnitGuid;
        this.workflowUnits = workflowUnits;
    }

    public String getContextGuid() {
        return contextGuid;
    }

    public ResolvedID<POType.TWProcess> getDiagramId() {
        return diagramId;
    }

    public BigDecimal getParentProcessId() {
        return parentProcessId;
    }

    public String getActiveUnitGuid() {
        return activeUnitGuid;
    }

    public Map<String, WorkflowUnit> getWorkflowUnits() {
        // As in Process, this returns a read-only view over the stored map, or null when none was
        // given.
        return workflowUnits != null ? Collections.unmodifiableMap(workflowUnits) : null;
    }
}
