/*
 * Gathers monitoring data on processes and services for display. The plain getters and halt
 * methods pass straight through to ProcessMonitor.getInstance(). getProcessEntry and
 * getServiceEntry wrap each Process or Service in an entry, attach one WorkflowUnitEntry per
 * workflow unit, work out running durations and count totals, and then fill in display names from
 * the BPD or TWProcess. The flattening methods gather unit entries into one list, which
 * getPageCount and getPage slice for paging. Each helper lazily caches its own factories and
 * engine delegate, and getInstance builds a new helper on every call.
 */
package com.alvilin.server.processmonitor.jsp;

import com.alvilin.bpd.model.bpmn.BpmnFlowObject;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchFilter;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchResult;
import com.alvilin.client.delegate.BPDEngineServicesDelegate;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.processmonitor.ProcessMonitor;
import com.alvilin.server.processmonitor.data.Process;
import com.alvilin.server.processmonitor.data.Service;
import com.alvilin.server.processmonitor.data.WorkflowUnit;
import com.alvilin.server.processmonitor.tuple.Predicate;
import com.alvilin.server.processmonitor.tuple.Tuplable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessMonitorHelper {
    /**
     * These three fields are null until the lazy getters at the bottom fill them on first use.
     */
    private BPDBusinessProcessDiagramFactory bpdBusinessProcessDiagramFactory;
    private TWProcessFactory twProcessFactory;
    private BPDEngineServicesDelegate bpdEngineServicesDelegate;

    /**
     * Returns a new helper on each call, so the cached factories and delegate live only as long as
     * that object.
     */
    public static ProcessMonitorHelper getInstance() {
        return new ProcessMonitorHelper();
    }

    public boolean isEnabled() {
        return ProcessMonitor.getInstance().isEnabled();
    }

    public Collection<Process> getProcesses() {
        return ProcessMonitor.getInstance().getProcesses();
    }

    public Process getProcess(BigDecimal processId) {
        return ProcessMonitor.getInstance().getProcess(processId);
    }

    public Collection<Service> getServices() {
        return ProcessMonitor.getInstance().getServices();
    }

    public Service getService(String contextId) {
        return ProcessMonitor.getInstance().getService(contextId);
    }

    /**
     * Returns the services whose parent process id equals p's process id, in input order. Services
     * with no parent are skipped before the comparison, and p and its id must be non-null. Empty
     * input gives an empty list.
     */
    public Collection<Service> getProcessServices(final Collection<Service> services, final Process p) {
        List<Service> list = new ArrayList<Service>();
        for (Service s : services) {
            if (s.getParentProcessId() != null) {
                if (p.getProcessId().equals(s.getParentProcessId())) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    public void haltProcess(BigDecimal processId) throws AlraNoException {
        ProcessMonitor.getInstance().haltProcess(processId);
    }

    public void haltService(String contextId) throws AlraNoException {
        ProcessMonitor.getInstance().haltService(contextId);
    }

    /**
     * Issues a halt, then polls up to five times with sleeps of 500, 1000, 1500, 2000 and 2500 ms,
     * 7.5 s in all. Returns true as soon as the process reports inactive. Returns false if it is
     * still active after the last poll or if a sleep is interrupted.
     */
    public boolean haltProcessAndWait(BigDecimal processId) throws AlraNoException {
        // halt the process
        ProcessMonitor.getInstance().haltProcess(processId);

        // retry 5 times
        int maxRetryCount = 5;
        int retryCount = 0;
        int interval = 500;
        while (retryCount < maxRetryCount) {
            // halt process again before last retry
            if (retryCount == (maxRetryCount - 1)) {
                ProcessMonitor.getInstance().haltProcess(processId);
            }
            // wait
            try {
                Thread.sleep(interval);
            } catch (InterruptedException ex) {
                // An interrupted sleep ends the wait early and returns the same result as a
                // timeout.
                return false;
            }
            // get the process
            Process p = ProcessMonitor.getInstance().getProcess(processId);
            // check the process status
            if (!p.isActive()) {
                return true;
            }
            retryCount++;
            interval += 500;
        }
        return false;
    }

    /**
     * Uses the same polling schedule and second halt as haltProcessAndWait, applied to the service
     * with this context id.
     */
    public boolean haltServiceAndWait(String contextId) throws AlraNoException {
        // halt the service
        ProcessMonitor.getInstance().haltService(contextId);

        // retry 5 times
        int maxRetryCount = 5;
        int retryCount = 0;
        int interval = 500;
        while (retryCount < maxRetryCount) {
            // halt service again before last retry
            if (retryCount == (maxRetryCount - 1)) {
                ProcessMonitor.getInstance().haltService(contextId);
            }
            // wait
            try {
                Thread.sleep(interval);
            } catch (InterruptedException ex) {
                return false;
            }
            // get the service
            Service s = ProcessMonitor.getInstance().getService(contextId);
            // check the service status
            if (!s.isActive()) {
                return true;
            }
            retryCount++;
            interval += 500;
        }
        return false;
    }

    /**
     * Builds one entry per process, keyed by process id, so a repeated id keeps only the last
     * entry. A failure inside getProcessEntry propagates and no map is returned.
     */
    public Map<BigDecimal, ProcessEntry> getProcessEntries(final Collection<Process> processes) throws AlraNoException {
        Map<BigDecimal, ProcessEntry> entries = new HashMap<BigDecimal, ProcessEntry>(processes.size());
        for (Process p : processes) {
            ProcessEntry entry = getProcessEntry(p);
            entries.put(p.getProcessId(), entry);
        }
        return entries;
    }

    /**
     * Works as getProcessEntries does, but keys each entry by the service's context GUID.
     */
    public Map<String, ServiceEntry> getServiceEntries(final Collection<Service> services) throws AlraNoException {
        Map<String, ServiceEntry> entries = new HashMap<String, ServiceEntry>(services.size());
        for (Service s : services) {
            ServiceEntry entry = getServiceEntry(s);
            entries.put(s.getContextGuid(), entry);
        }
        return entries;
    }

    /**
     * Wraps the process and derives durations at call time. An active process gets now minus its
     * last enter timestamp: entered at 10,000 ms and read at 12,500 ms gives 2,500 ms. An inactive
     * process is left unchanged here.
     */
    public ProcessEntry getProcessEntry(Process p) throws AlraNoException {
        ProcessEntry entry = new ProcessEntry(p);

        // calculate duration
        if (p.isActive()) {
            entry.setDuration(System.currentTimeMillis() - entry.getLastEnterTimestamp());
        }

        // get workflow units
        if (p.getWorkflowUnits() != null) {
            // optimize for map growth
            Map<String, WorkflowUnit> wfuMap = p.getWorkflowUnits();
            Map<String, WorkflowUnitEntry<ProcessEntry>> wfuEntries = new HashMap<String, WorkflowUnitEntry<ProcessEntry>>(wfuMap.size());

            for (WorkflowUnit wfu : p.getWorkflowUnits().values()) {
                WorkflowUnitEntry<ProcessEntry> wfuEntry = new WorkflowUnitEntry<ProcessEntry>(wfu);

                wfuEntry.setParentEntry(entry);
                // Only the unit whose GUID matches the process's active unit GUID gets a live
                // duration; the other units are left unchanged.
                if (wfu.getGuid().equals(p.getActiveUnitGuid())) {
                    wfuEntry.setDuration(System.currentTimeMillis() - wfuEntry.getLastEnterTimestamp());
                }

                // update process entry totals
                entry.setWorkflowUnitTotalCount(entry.getWorkflowUnitTotalCount() + wfuEntry.getCount());

                // add to map
                wfuEntries.put(wfu.getGuid(), wfuEntry);
            }

            // The units must be attached before the detail lookup that follows, because that
            // lookup names the units by iterating this map.
            entry.setWorkflowUnits(wfuEntries);
        }

        // retrieve some data...
        retrieveProcessEntryDetail(entry);

        return entry;
    }

    /**
     * Service counterpart of getProcessEntry, with the same duration and total rules. Its detail
     * lookup reads TWProcess items instead of BPD flow objects.
     */
    public ServiceEntry getServiceEntry(Service s) throws AlraNoException {
        ServiceEntry entry = new ServiceEntry(s);

        // calculate duration
        if (s.isActive()) {
            entry.setDuration(System.currentTimeMillis() - entry.getLastEnterTimestamp());
        }

        // get workflow units
        if (s.getWorkflowUnits() != null) {
            // optimize for map growth
            Map<String, WorkflowUnit> wfuMap = s.getWorkflowUnits();
            Map<String, WorkflowUnitEntry<ServiceEntry>> wfuEntries = new HashMap<String, WorkflowUnitEntry<ServiceEntry>>(wfuMap.size());

            for (WorkflowUnit wfu : s.getWorkflowUnits().values()) {
                WorkflowUnitEntry<ServiceEntry> wfuEntry = new WorkflowUnitEntry<ServiceEntry>(wfu);

                wfuEntry.setParentEntry(entry);
                if (wfu.getGuid().equals(s.getActiveUnitGuid())) {
                    wfuEntry.setDuration(System.currentTimeMillis() - wfuEntry.getLastEnterTimestamp());
                }

                // update service entry totals
                entry.setWorkflowUnitTotalCount(entry.getWorkflowUnitTotalCount() + wfuEntry.getCount());

                // add to map
                wfuEntries.put(wfu.getGuid(), wfuEntry);
            }

            entry.setWorkflowUnits(wfuEntries);
        }

        // retrieve some data...
        retrieveServiceEntryDetail(entry);

        return entry;
    }

    /**
     * Fills in display names and may change the state. The BPD is loaded by the entry's diagram
     * id. If that load throws, the entry gets the placeholder name, diagram stays null and the
     * unit names are skipped. Errors from the engine search or from loading a unit's diagram are
     * not caught here.
     */
    public void retrieveProcessEntryDetail(ProcessEntry entry) throws AlraNoException {
        // get diagram name
        ResolvedID<POType.BPD> diagramId = entry.getDiagramId();
        BPDBusinessProcessDiagram diagram = null;
        try {
            diagram = getBPDBusinessProcessDiagramFactory().findByPrimaryKey(
                    diagramId.getVersioningContext(),
                    diagramId.getId(),
                    true
            );
            entry.setDiagramName(diagram.getDisplayName());
        } catch (Exception e) {
            entry.setDiagramName("[Deleted BPD]");
        }

        // update the process status from the BPD engine
        if (entry.getState() == 2) {
            BPDInstanceSearchFilter instanceFilter = new BPDInstanceSearchFilter();
            instanceFilter.setBpdInstanceId(new BPDInstanceId(entry.getProcessId()));
            List<BPDInstanceSearchResult> instanceResults = getBPDEngineServices().findBPDInstances(instanceFilter, 0, 0);
            if (instanceResults.isEmpty()) {
                entry.setState(3);
            } else {
                BPDInstanceSearchResult instanceInfo = instanceResults.get(0);
                if (instanceInfo.getExecutionStatus() != 1) {
                    entry.setState(3);
                }
            }
        }

        // get name and diagram name of each workflow unit
        if (entry.getWorkflowUnits() != null && diagram != null) {
            for (WorkflowUnitEntry<ProcessEntry> wfu : entry.getWorkflowUnits().values()) {
                // get the diagram object
                ResolvedID<?> wfuDiagramId = wfu.getDiagramId();
                // A unit normally reuses the process's diagram. A unit whose diagram id differs
                // gets its own load, repeated for each such unit with no caching between them.
                BPDBusinessProcessDiagram wfuDiagram = diagram;
                if (!diagramId.equals(wfuDiagramId)) {
                    wfuDiagram = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(
                            wfuDiagramId.getVersioningContext(),
                            POType.BPD.cast(wfuDiagramId.getId()),
                            true
                    );
                }

                // get the workflow unit's name
                String wfuName = null;
                // A unit whose GUID is not found in its diagram gets a null name, but its diagram
                // name is still set.
                BpmnFlowObject flowObject = wfuDiagram.findFlowObjectById(new BPDObjectIdImpl(wfu.getGuid()));
                if (flowObject != null) {
                    wfuName = flowObject.getName();
                }
                wfu.setName(wfuName);
                wfu.setDiagramName(wfuDiagram.getDisplayName());
            }
        }
    }

    /**
     * Service counterpart of retrieveProcessEntryDetail. Names come from the TWProcess and its
     * items, with the service placeholder when the load throws. There is no engine state check.
     */
    public void retrieveServiceEntryDetail(ServiceEntry entry) throws AlraNoException {
        // get diagram name
        ResolvedID<POType.TWProcess> diagramId = entry.getDiagramId();
        TWProcess diagram = null;
        try {
            diagram = getTWProcessFactory().findByPrimaryKey(
                    diagramId.getVersioningContext(),
                    diagramId.getId(),
                    true
            );
            entry.setDiagramName(diagram.getDisplayName());
        } catch (Exception e) {
            entry.setDiagramName("[Deleted service]");
        }

        // get name and diagram name of each workflow unit
        if (entry.getWorkflowUnits() != null && diagram != null) {
            for (WorkflowUnitEntry<ServiceEntry> wfu : entry.getWorkflowUnits().values()) {
                // get the process object
                ResolvedID<?> wfuDiagramId = wfu.getDiagramId();
                TWProcess wfuDiagram = diagram;
                // As with processes, each unit from a different TWProcess triggers its own load.
                if (!diagramId.equals(wfuDiagramId)) {
                    wfuDiagram = TWProcessFactory.getInstance().findByPrimaryKey(
                            wfuDiagramId.getVersioningContext(),
                            POType.TWProcess.cast(wfuDiagramId.getId()),
                            true
                    );
                }

                // get the workflow unit's name
                String wfuName = null;
                TWProcessItem processItem = wfuDiagram.getItemByGuid(wfu.getGuid());
                if (processItem != null) {
                    wfuName = processItem.getName();
                }
                wfu.setName(wfuName);
                wfu.setDiagramName(wfuDiagram.getDisplayName());
            }
        }
    }

    /**
     * Flattens the units of all given entries into one list, following each entry's map iteration
     * order. Entries with no unit map add nothing, and ten per entry is only a capacity hint.
     */
    public List<WorkflowUnitEntry<ProcessEntry>> getProcessWorkflowUnitEntries(final Collection<ProcessEntry> processes) {
        List<WorkflowUnitEntry<ProcessEntry>> entries = new ArrayList<WorkflowUnitEntry<ProcessEntry>>(processes.size()*10); // guess
        for (ProcessEntry p : processes) {
            if (p.getWorkflowUnits() != null) {
                for (WorkflowUnitEntry<ProcessEntry> wfu : p.getWorkflowUnits().values()) {
                    entries.add(wfu);
                }
            }
        }
        return entries;
    }

    /**
     * Service counterpart of getProcessWorkflowUnitEntries.
     */
    public List<WorkflowUnitEntry<ServiceEntry>> getServiceWorkflowUnitEntries(final Collection<ServiceEntry> services) {
        List<WorkflowUnitEntry<ServiceEntry>> entries = new ArrayList<WorkflowUnitEntry<ServiceEntry>>(services.size()*10); // guess
        for (ServiceEntry s : services) {
            if (s.getWorkflowUnits() != null) {
                for (WorkflowUnitEntry<ServiceEntry> wfu : s.getWorkflowUnits().values()) {
                    entries.add(wfu);
                }
            }
        }
        return entries;
    }

    /**
     * Rounds up: 25 entries with pageSize 10 give count 2 and remainder 5, so 3 pages. An empty
     * list gives 0. pageSize must be positive or the division throws.
     */
    public int getPageCount(final List<? extends Tuplable> entries, int pageSize) {
        int remainder = entries.size() % pageSize;
        int count = entries.size() / pageSize;
        return remainder == 0 ? count : count + 1;
    }

    /**
     * Returns a new list holding one page. pageIndex is zero-based and must not be negative.
     */
    public <T extends Tuplable> List<T> getPage(final List<T> entries, int pageSize, int pageIndex) {
        int startIndex = pageSize * pageIndex;
        // A list that fits in one page is returned whole, whatever the index.
        if (entries.size() <= pageSize) {
            startIndex = 0;
        } else if (startIndex >= entries.size()) {
            // past the end: show the last page
            startIndex = (getPageCount(entries, pageSize) - 1) * pageSize;
        }

        // The end is trimmed to the list size, so the last page can be short. With 25 entries,
        // pageSize 10 and pageIndex 5, startIndex 50 is moved back to (3 - 1) * 10 = 20, endIndex
        // 30 is trimmed to 25, and the page holds entries 20 to 24.
        int endIndex = startIndex + pageSize;
        if (endIndex > entries.size()) {
            endIndex = entries.size();
        }

        List<T> pageEntries = new ArrayList<T>(pageSize);
        for (int i = startIndex; i < endIndex; i++) {
            T t = entries.get(i);
            pageEntries.add(t);
        }

        return pageEntries;
    }

    /**
     * Fetches the factory singleton on first use and keeps it on this helper.
     */
    public BPDBusinessProcessDiagramFactory getBPDBusinessProcessDiagramFactory() {
        if (bpdBusinessProcessDiagramFactory == null) {
            bpdBusinessProcessDiagramFactory = BPDBusinessProcessDiagramFactory.getInstance();
        }
        return bpdBusinessProcessDiagramFactory;
    }

    public TWProcessFactory getTWProcessFactory() {
        if (twProcessFactory == null) {
            twProcessFactory = TWProcessFactory.getInstance();
        }
        return twProcessFactory;
    }

    /**
     * Creates an engine delegate on first use and reuses it for this helper's later calls.
     */
    public BPDEngineServicesDelegate getBPDEngineServices() {
        if (bpdEngineServicesDelegate == null) {
            bpdEngineServicesDelegate = BPDEngineServicesDelegateFactory.getInstance().newInstance();
        }
        return bpdEngineServicesDelegate;
    }

    /**
     * Matches entries whose "state" value equals the given int. The comparison boxes to Integer,
     * so a value held as another type, such as Long, never matches.
     */
    public static class ProcessByExecutionStatePredicate<T extends AbstractProcessEntry> implements Predicate<T> {
        private int state;

        public ProcessByExecutionStatePredicate(int state) {
            this.state = state;
        }

        public boolean execute(T entry) {
            return Integer.valueOf(this.state).equals(entry.getValue("state"));
        }
    }

    /**
     * Matches units whose "totalDuration" value is at least the threshold, inclusive. The value
     * must be a non-null Long, or the cast or unboxing throws.
     */
    public static class ExpensiveExecutionUnitPredicate<T extends ExecutionUnitEntry> implements Predicate<T> {
        private long totalDurationMinThreshold;

        public ExpensiveExecutionUnitPredicate(long totalDurationMinThreshold) {
            this.totalDurationMinThreshold = totalDurationMinThreshold;
        }

        public boolean execute(T entry) {
            long totalDuration = (Long)entry.getValue("totalDuration");
            return totalDuration >= this.totalDurationMinThreshold;
        }
    }
}
