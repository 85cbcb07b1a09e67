/*
 * Times a single workflow unit by swapping in a new WorkflowUnit snapshot on each call. enter
 * stamps the start time, and exit closes the interval against that stamp. It keeps no nesting
 * count, so a second enter moves the start time forward.
 */
package com.alvilin.server.processmonitor.mon;

import com.alvilin.server.processmonitor.data.WorkflowUnit;

public class WorkflowUnitMon extends ExecutionUnitMon<WorkflowUnit> {

    public WorkflowUnitMon(WorkflowUnit model) {
        super();
        this.model.set(model);
    }

    public void enter(long timestamp) {
        // Only the enter timestamp changes. Duration, count and total carry over.
        WorkflowUnit m1 = model.get();
        WorkflowUnit m2 = new WorkflowUnit(
                m1.getGuid(),
                m1.getDiagramId(),
                timestamp,
                m1.getLastDuration(),
                m1.getCount(),
                m1.getTotalDuration()
        );
        model.set(m2);
    }

    public void exit(long timestamp) {
        WorkflowUnit m1 = model.get();
        // Example: entered at 200 and exited at 350 give lastDuration 150, count plus 1 and
        // totalDuration plus 150.
        WorkflowUnit m2 = new WorkflowUnit(
                m1.getGuid(),
                m1.getDiagramId(),
                m1.getLastEnterTimestamp(),
                timestamp - m1.getLastEnterTimestamp(),
                m1.getCount() + 1,
                m1.getTotalDuration() + (timestamp - m1.getLastEnterTimestamp())
        );
        model.set(m2);
    }

}
