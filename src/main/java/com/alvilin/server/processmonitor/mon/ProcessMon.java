/*
 * Tracks one process as a series of immutable Process snapshots. Every change builds a new Process
 * from the current one, stores it in the atomic model and hands it to the ProcessMonitor through
 * commitProcessState. Enters and exits are counted, so nested entries change the snapshot only on
 * the outermost pair. Each outermost exit adds one run to the count and the run's duration to the
 * total. Workflow unit calls copy the unit map and update one unit through a new WorkflowUnitMon.
 * That monitor is held in activeUnit until the matching exit.
 */
package com.alvilin.server.processmonitor.mon;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.server.processmonitor.ProcessMonitor;
import com.alvilin.server.processmonitor.data.Process;
import com.alvilin.server.processmonitor.data.WorkflowUnit;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ProcessMon extends AbstractProcessMon<Process> {

    /**
     * Monitor of the last entered workflow unit. workflowUnitExit takes it and clears it.
     */
    private WorkflowUnitMon activeUnit;

    public ProcessMon(ProcessMonitor pm, Process model) {
        super(pm);
        this.model.set(model);
    }

    /**
     * Only the outermost enter builds and commits a snapshot. With no model yet, it first makes a
     * Process with zeroed counters and an empty unit map.
     */
    public void processEnter(long timestamp, BigDecimal processId, ResolvedID<POType.BPD> diagramId) {
        if (entryCount == 0) {
            Process p1 = model.get();
            if (p1 == null) {
                p1 = new Process(
                        processId,
                        diagramId,
                        true,
                        null,
                        new HashMap<String, WorkflowUnit>(),
                        0,0,0,0
                );
            }
            // Keeps the earlier counts and units, marks the process active, clears the current
            // unit and stamps the enter time.
            Process p2 = new Process(
                    p1.getProcessId(),
                    p1.getDiagramId(),
                    true,
                    null,
                    p1.getWorkflowUnits(),
                    timestamp,
                    p1.getLastDuration(),
                    p1.getCount(),
                    p1.getTotalDuration()
            );
            model.set(p2);
            // A new run starts with the halt flag cleared.
            halt = false;
            pm.commitProcessState(p2);
        }
        entryCount++;
    }

    public void processExit(long timestamp) {
        // An exit with no open enter is clamped to zero, so it still falls through to record a
        // finished run.
        entryCount--;
        if (entryCount < 0) {
            entryCount = 0;
        }
        if (entryCount == 0) {
            Process p1 = model.get();
            // Example: enter at 1000 and exit at 1500 give lastDuration 500, count plus 1 and
            // totalDuration plus 500. The enter time is kept.
            Process p2 = new Process(
                    p1.getProcessId(),
                    p1.getDiagramId(),
                    false,
                    null,
                    p1.getWorkflowUnits(),
                    p1.getLastEnterTimestamp(),
                    timestamp - p1.getLastEnterTimestamp(),
                    p1.getCount() + 1,
                    p1.getTotalDuration() + (timestamp - p1.getLastEnterTimestamp())
            );
            model.set(p2);
            halt = false;
            pm.commitProcessState(p2);
        }
    }

    public String workflowUnitEnter(long timestamp, String guid, ResolvedID<POType.BPD> diagramId) {
        Process p1 = model.get();
        Map<String, WorkflowUnit> wfuMap1 = p1.getWorkflowUnits();
        // The map is copied so that the snapshot already published keeps its own unit map
        // unchanged.
        Map<String, WorkflowUnit> wfuMap2 = new HashMap<String, WorkflowUnit>(wfuMap1);
        WorkflowUnit wfu1 = wfuMap2.get(guid);
        // A guid not seen before starts as a WorkflowUnit with zeroed timing and counts.
        if (wfu1 == null) {
            wfu1 = new WorkflowUnit(
                    guid,
                    diagramId,
                    0,0,0,0);
        }
        WorkflowUnitMon wfuMon = new WorkflowUnitMon(wfu1);
        wfuMon.enter(timestamp);
        wfuMap2.put(guid, wfuMon.getModel());
        // The fourth argument now names the entered unit's guid. Process-level fields are copied
        // unchanged, and entryCount is not touched.
        Process p2 = new Process(
                p1.getProcessId(),
                p1.getDiagramId(),
                p1.isActive(),
                guid,
                wfuMap2,
                p1.getLastEnterTimestamp(),
                p1.getLastDuration(),
                p1.getCount(),
                p1.getTotalDuration()
        );
        activeUnit = wfuMon;
        model.set(p2);
        pm.commitProcessState(p2);
        return guid;
    }

    public void workflowUnitExit(long timestamp, String guid) {
        Process p1 = model.get();
        // The held monitor is taken and cleared first. If none was held, the guid's map entry
        // stays as it was, and the snapshot only clears its current unit.
        WorkflowUnitMon wfuMon = activeUnit;
        activeUnit = null;
        if (wfuMon != null) {
            wfuMon.exit(timestamp);
        }
        Map<String, WorkflowUnit> wfuMap1 = p1.getWorkflowUnits();
        Map<String, WorkflowUnit> wfuMap2 = new HashMap<String, WorkflowUnit>(wfuMap1);
        WorkflowUnit wfu1 = wfuMap2.get(guid);
        if (wfuMon != null) {
            wfuMap2.put(guid, wfuMon.getModel());
        }
        Process p2 = new Process(
                p1.getProcessId(),
                p1.getDiagramId(),
                p1.isActive(),
                null,
                wfuMap2,
                p1.getLastEnterTimestamp(),
                p1.getLastDuration(),
                p1.getCount(),
                p1.getTotalDuration()
        );
        model.set(p2);
        pm.commitProcessState(p2);
    }

    /**
     * Drops the reference to the held workflow unit monitor.
     */
    protected void destroyChildren() {
        activeUnit = null;
    }

}
