/*
 * Tracks one service call as a chain of immutable Service snapshots. Each snapshot carries a
 * context guid, a parent process id and a diagram id along with the timing fields. Every change
 * derives a new Service from the stored one, swaps it into the atomic model and reports it through
 * commitServiceState. A nesting counter makes only the outermost serviceEnter/serviceExit pair
 * start or finish a run. Workflow units inside the service are timed by a fresh WorkflowUnitMon
 * per enter, kept in activeUnit until the matching exit. Their results are written into a copied
 * unit map so that earlier snapshots stay as they were.
 */
package com.alvilin.server.processmonitor.mon;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.server.processmonitor.ProcessMonitor;
import com.alvilin.server.processmonitor.data.Service;
import com.alvilin.server.processmonitor.data.WorkflowUnit;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ServiceMon extends AbstractProcessMon<Service> {

    /**
     * Holds the unit monitor between workflowUnitEnter and workflowUnitExit. Only one unit is held
     * at a time, so a second enter replaces it.
     */
    private WorkflowUnitMon activeUnit;

    public ServiceMon(ProcessMonitor pm, Service model) {
        super(pm);
        this.model.set(model);
    }

    /**
     * Nested enters only raise entryCount. The first enter builds a Service from the given guid,
     * parent id and resolved id if none exists yet, with zeroed counters.
     */
    public void serviceEnter(long timestamp, String contextGuid, ResolvedID<POType.TWProcess> resolvedId, BigDecimal parentProcessId) {
        if (entryCount == 0) {
            Service s1 = model.get();
            if (s1 == null) {
                s1 = new Service(
                        contextGuid,
                        parentProcessId,
                        resolvedId,
                        true,
                        null,
                        new HashMap<String, WorkflowUnit>(),
                        0,0,0,0
                );
            }
            // Identity, units and totals carry over. The service is marked active, with no current
            // unit and the new enter time.
            Service s2 = new Service(
                    s1.getContextGuid(),
                    s1.getParentProcessId(),
                    s1.getDiagramId(),
                    true,
                    null,
                    s1.getWorkflowUnits(),
                    timestamp,
                    s1.getLastDuration(),
                    s1.getCount(),
                    s1.getTotalDuration()
            );
            model.set(s2);
            // Clearing halt here means that a halt() request applies only until the next run
            // starts.
            halt = false;
            pm.commitServiceState(s2);
        }
        entryCount++;
    }

    public void serviceExit(long timestamp) {
        // Clamped at zero, so an exit without a matching enter still records a finished run.
        entryCount--;
        if (entryCount < 0) {
            entryCount = 0;
        }
        if (entryCount == 0) {
            Service s1 = model.get();
            // Example: entered at 2000 and left at 2600 give lastDuration 600, count plus 1 and
            // totalDuration plus 600.
            Service s2 = new Service(
                    s1.getContextGuid(),
                    s1.getParentProcessId(),
                    s1.getDiagramId(),
                    false,
                    null,
                    s1.getWorkflowUnits(),
                    s1.getLastEnterTimestamp(),
                    timestamp - s1.getLastEnterTimestamp(),
                    s1.getCount() + 1,
                    s1.getTotalDuration() + (timestamp - s1.getLastEnterTimestamp())
            );
            model.set(s2);
            halt = false;
            pm.commitServiceState(s2);
        }
    }

    public String workflowUnitEnter(long timestamp, String guid, ResolvedID<POType.TWProcess> diagramId) {
        Service s1 = model.get();
        Map<String, WorkflowUnit> wfuMap1 = s1.getWorkflowUnits();
        // Copy before writing, so the map inside the current snapshot is never changed in place.
        Map<String, WorkflowUnit> wfuMap2 = new HashMap<String, WorkflowUnit>(wfuMap1);
        WorkflowUnit wfu1 = wfuMap2.get(guid);
        // A unit seen for the first time starts with zero timings under the given diagram id.
        if (wfu1 == null) {
            wfu1 = new WorkflowUnit(
                    guid,
                    diagramId,
                    0,0,0,0);
        }
        WorkflowUnitMon wfuMon = new WorkflowUnitMon(wfu1);
        wfuMon.enter(timestamp);
        wfuMap2.put(guid, wfuMon.getModel());
        // Service-level fields are unchanged. Only the current unit guid and the unit map differ.
        Service s2 = new Service(
                s1.getContextGuid(),
                s1.getParentProcessId(),
                s1.getDiagramId(),
                s1.isActive(),
                guid,
                wfuMap2,
                s1.getLastEnterTimestamp(),
                s1.getLastDuration(),
                s1.getCount(),
                s1.getTotalDuration()
        );
        activeUnit = wfuMon;
        model.set(s2);
        pm.commitServiceState(s2);
        return guid;
    }

    public void workflowUnitExit(long timestamp, String guid) {
        Service s1 = model.get();
        // Takes the held monitor and clears it before timing the exit, so a repeated exit finds
        // nothing to close.
        WorkflowUnitMon wfuMon = activeUnit;
        activeUnit = null;
        if (wfuMon != null) {
            wfuMon.exit(timestamp);
        }
        Map<String, WorkflowUnit> wfuMap1 = s1.getWorkflowUnits();
        Map<String, WorkflowUnit> wfuMap2 = new HashMap<String, WorkflowUnit>(wfuMap1);
        WorkflowUnit wfu1 = wfuMap2.get(guid);
        // With no held monitor, the map entry for guid is left as it was.
        if (wfuMon != null) {
            wfuMap2.put(guid, wfuMon.getModel());
        }
        Service s2 = new Service(
                s1.getContextGuid(),
                s1.getParentProcessId(),
                s1.getDiagramId(),
                s1.isActive(),
                null,
                wfuMap2,
                s1.getLastEnterTimestamp(),
                s1.getLastDuration(),
                s1.getCount(),
                s1.getTotalDuration()
        );
        model.set(s2);
        pm.commitServiceState(s2);
    }

    /**
     * Releases the held unit monitor on destroy.
     */
    protected void destroyChildren() {
        activeUnit = null;
    }

}
