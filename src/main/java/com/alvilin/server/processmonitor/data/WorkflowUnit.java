/*
 * Timing counters for one workflow unit, identified by its guid; the diagram id uses a wildcard
 * type, so a unit can refer to a diagram of any kind. Both values are read-only after
 * construction.
 */
package com.alvilin.server.processmonitor.data;

import com.alvilin.client.persistence.common.ResolvedID;

public class WorkflowUnit extends ExecutionUnit {
    private String guid;
    private ResolvedID<?> diagramId;

    public WorkflowUnit(String guid, ResolvedID<?> diagramId,
                        long lastEnterTimestamp, long lastDuration, long count, long totalDuration) {
        super(lastEnterTimestamp, lastDuration, count, totalDuration);
        this.guid = guid;
        this.diagramId = diagramId;
    }

    public String getGuid() {
        return guid;
    }

    public ResolvedID<?> getDiagramId() {
        return diagramId;
    }
}
