/*
 * Collects live monitoring data for process and service instances from server lifecycle callbacks,
 * using one shared instance. Enter and exit events for processes, services and their workflow
 * units go to per-id ProcessMon or ServiceMon objects, which stay in the active maps while they
 * report themselves active. Process and Service records live in two Containers keyed by id. Each
 * event stamps its key's last-update time there, and once a container holds more stamps than its
 * capacity, a background task evicts the oldest inactive records. Every event method does nothing
 * unless the volatile monitoring flag is set, and that flag can only be raised while the
 * instrumentation is enabled.
 */
package com.alvilin.server.processmonitor;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.InstrumentationsConfig;
import com.alvilin.core.config.server.ProcessMonitorConfig;
import com.alvilin.instrumentation.core.Instrumentation;
import com.alvilin.instrumentation.core.InstrumentationFolder;
import com.alvilin.jmx.AlraNoBase;
import com.alvilin.server.processmonitor.data.AbstractProcess;
import com.alvilin.server.processmonitor.data.Process;
import com.alvilin.server.processmonitor.data.Service;
import com.alvilin.server.processmonitor.mon.ProcessMon;
import com.alvilin.server.processmonitor.mon.ServiceMon;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * Singleton instrumentation registered under the root folder; all callers reach it through
 * getInstance, because the constructor is private.
 */
public class ProcessMonitor extends Instrumentation {
    private static Logger logger = Logger.getLogger(ProcessMonitor.class);
    /**
     * Initial sizes for the two active-monitor maps; these are sizing hints, not limits.
     */
    private static final int DEFAULT_ACTIVE_PROCESS_UNITS = 25;
    private static final int DEFAULT_ACTIVE_SERVICE_UNITS = 50;
    /**
     * Fallback caps on how many inactive records each container keeps, used when the config is
     * absent or gives a value of zero or less.
     */
    private static final int DEFAULT_MAX_INACTIVE_PROCESS_UNITS = 100;
    private static final int DEFAULT_MAX_INACTIVE_SERVICE_UNITS = 250;
    /**
     * Created eagerly during class loading, so configuration is read and monitoring may start as
     * soon as the class is first used.
     */
    private static ProcessMonitor instance = new ProcessMonitor();

    /**
     * Read without locking by every event method; volatile makes a stopMonitoring call visible to
     * other server threads straight away.
     */
    private volatile boolean monitoring;
    /**
     * Monitors for units currently running, keyed by process id; an entry is removed only when its
     * monitor reports itself inactive on exit.
     */
    private ConcurrentMap<BigDecimal, ProcessMon> activeProcessMons;
    private ConcurrentMap<String, ServiceMon> activeServiceMons;
    /**
     * Records for finished and running units, kept after exit until the container's size tracker
     * evicts them.
     */
    private Container<BigDecimal, Process> processes;
    private Container<String, Service> services;
    /**
     * Created and removed only under this object's lock, in exposeOwnMBeans and getMBean.
     */
    private com.alvilin.server.processmonitor.jmx.ProcessMonitor mbean;

    public static ProcessMonitor getInstance() {
        return instance;
    }

    private ProcessMonitor() {
        super(InstrumentationFolder.ROOT, "ProcessMonitor", null);
        init(ProcessMonitor.class);
    }

    protected void init() {
        // The server config may have no instrumentations section; in that case null is passed on
        // and every default applies.
        InstrumentationsConfig instrConfig = TWConfiguration.getInstance().getServer().getInstrumentations();
        ProcessMonitorConfig config = null;
        if (instrConfig != null) {
            config = instrConfig.getProcessMonitor();
        }
        init(config);
        // Runs after the containers exist, so the inherited initialisation already sees a fully
        // built monitor.
        super.init();
        startMonitoring();
    }

    /**
     * Initializes the service/state from the configuration
     * @param config the config for this service, may be null.
     */
    private void init(ProcessMonitorConfig config) {
        // A missing config leaves the inherited enabled state as it is.
        if (config != null) {
            setEnabled(config.isEnabled());
        }
        int maxInactiveProcessUnits = DEFAULT_MAX_INACTIVE_PROCESS_UNITS;
        int maxInactiveServiceUnits = DEFAULT_MAX_INACTIVE_SERVICE_UNITS;
        if (config != null) {
            // Only positive values override the defaults; a value of 0 keeps 100 process and 250
            // service records. Values above 10000 make the Container constructor throw.
            if (config.getMaxInactiveProcessUnits() > 0) {
                maxInactiveProcessUnits = config.getMaxInactiveProcessUnits();
            }
            if (config.getMaxInactiveServiceUnits() > 0) {
                maxInactiveServiceUnits = config.getMaxInactiveServiceUnits();
            }
        }
        activeProcessMons = new ConcurrentHashMap<BigDecimal, ProcessMon>(DEFAULT_ACTIVE_PROCESS_UNITS);
        activeServiceMons = new ConcurrentHashMap<String, ServiceMon>(DEFAULT_ACTIVE_SERVICE_UNITS);
        // A single cached pool serves both containers, so each size tracker runs on its own pooled
        // thread.
        ExecutorService executionService = Executors.newCachedThreadPool();
        processes = new Container<BigDecimal, Process>(maxInactiveProcessUnits, executionService);
        services = new Container<String, Service>(maxInactiveServiceUnits, executionService);
    }

    /**
     * Idempotent: exposing twice creates one MBean, and unexposing when none exists does nothing.
     */
    public synchronized void exposeOwnMBeans(boolean expose) {
        if (expose) {
            if (mbean == null) {
                mbean = new com.alvilin.server.processmonitor.jmx.ProcessMonitor(this, getName());
                mbean.expose();
            }
        } else {
            if (mbean != null) {
                mbean.unexpose();
                mbean = null;
            }
        }
    }

    public synchronized AlraNoBase getMBean() {
        return mbean;
    }

    public boolean isMonitoring() {
        return monitoring;
    }

    public void startMonitoring() {
        // When the instrumentation is disabled, the flag stays false and every event method
        // returns early.
        if (!isEnabled()) return;
        monitoring = true;
    }

    public void stopMonitoring() {
        if (!isEnabled()) return;
        monitoring = false;
        // The trackers are stopped before the data is discarded, so a tracker loop stops evicting
        // from containers that are being cleared.
        processes.deactivateSizeTracker();
        services.deactivateSizeTracker();
        discardProcesses();
        discardServices();
    }

    /**
     * Method called by the server to indicate this process is starting up.
     * @param processId the new processes id
     * @param diagramId the diagram id for this process.
     * @return The process monitor that will observe any workflow unit starting/stopping on this process.
     */
    public ProcessMon processEnter(BigDecimal processId, ResolvedID<POType.BPD> diagramId) {
        if (!isMonitoring()) {
            return null;
        }

        try {
            // May be null for a process not seen before; the new ProcessMon is given whatever
            // record the container holds.
            Process p = processes.get(processId);
            ProcessMon mon = activeProcessMons.get(processId);
            if (mon == null) {
                // A process entering again while its monitor is still active reuses that monitor
                // instead of starting a second one.
                mon = new ProcessMon(this, p);
            }
            mon.processEnter(System.currentTimeMillis(), processId, diagramId);
            // putIfAbsent keeps an entry that another thread may have stored first; the returned
            // monitor is still the one used in this call.
            activeProcessMons.putIfAbsent(processId, mon);
            // Stamps the process as recently used, which also protects it from eviction by the
            // size tracker.
            processes.update(processId);
            return mon;
        } catch (Throwable err) {
            logger.error("processEnter: " + err, err);
            return null;
        }
    }

    /**
     * Called by the server indicating that this process is finishing.
     * @param processId the process id that is finishing.
     */
    public void processExit(BigDecimal processId) {
        if (!isMonitoring()) return;
        try {
            // An unknown process id gives a null monitor, so the next line throws
            // NullPointerException; the catch block logs it at error level.
            ProcessMon mon = activeProcessMons.get(processId);
            mon.processExit(System.currentTimeMillis());
            // The monitor may remain active after an exit, for example while other entries of the
            // same process are still open, so the entry is dropped only once isActive is false.
            if (!mon.isActive()) {
                activeProcessMons.remove(processId);
            }
            // Refreshed even when the monitor stays active, so the last exit time is what ranks
            // the record for eviction.
            processes.update(processId);
        } catch (Throwable err) {
            logger.error("processExit: " + err, err);
        }
    }

    /**
     * Indicates that a workflow unit is starting on this process.
     * @param processId the associated process.
     * @param guid the global id for this workflow unit.
     * @param diagramId the source diagram for the unit.
     * @return the local id for this workflow unit within the process.
     */
    public String processWorkflowUnitEnter(BigDecimal processId, String guid, ResolvedID<POType.BPD> diagramId) {
        if (!isMonitoring()) return null;
        try {
            // Returns the local unit id made by the monitor. A missing monitor fails with
            // NullPointerException, which is logged at debug level only, and null is returned.
            ProcessMon mon = activeProcessMons.get(processId);
            return mon.workflowUnitEnter(System.currentTimeMillis(), guid, diagramId);
        } catch (Throwable err) {
            logger.debug("processWorkflowUnitEnter: " + err, err);
            return null;
        }
    }

    public void processWorkflowUnitExit(BigDecimal processId, String guid) {
        if (!isMonitoring()) return;
        try {
            ProcessMon mon = activeProcessMons.get(processId);
            mon.workflowUnitExit(System.currentTimeMillis(), guid);
        } catch (Throwable err) {
            logger.debug("", err);
        }
    }

    public void haltProcess(BigDecimal processId) throws AlraNoException {
        if (!isMonitoring()) return;
        // Unlike the other process callbacks, this one lets halt's AlraNoException reach the
        // caller and silently ignores an unknown id.
        ProcessMon mon = activeProcessMons.get(processId);
        if (mon != null) {
            mon.halt();
        }
    }

    /**
     * Gets the live data monitor for a specific process.
     * @param processId the process id
     * @return the active monitor, or null if none or not monitoring
     */
    public ProcessMon getProcessMon(BigDecimal processId) {
        if (!isMonitoring()) return null;
        return activeProcessMons.get(processId);
    }

    /**
     * Not gated by the monitoring flag, so an inactive record can still be read until it is
     * cleared or evicted.
     */
    public Process getProcess(BigDecimal processId) {
        return processes.get(processId);
    }

    /**
     * Called by the server indicating that this service is starting.
     * @param contextId the service context id
     * @param parentProcessId the parent process id triggering this service istance.
     * @param resolveId the diagram id behind this service instance.
     */
    public ServiceMon serviceEnter(String contextId, BigDecimal parentProcessId, ResolvedID<POType.TWProcess> resolveId) {
        if (!isMonitoring()) return null;
        try {
            Service s = services.get(contextId);
            ServiceMon mon = activeServiceMons.get(contextId);
            if (mon == null) {
                // Same reuse rule as processEnter, but the monitor is stored with put, so the
                // latest monitor always replaces any existing entry.
                mon = new ServiceMon(this, s);
            }
            mon.serviceEnter(System.currentTimeMillis(), contextId, resolveId, parentProcessId);
            activeServiceMons.put(contextId, mon);
            services.update(contextId);
            return mon;
        } catch (Throwable err) {
            logger.debug("serviceEnter: " + err, err);
            return null;
        }
    }

    /**
     * Called by the server indicating that this service is exiting.
     * @param contextId the service context id
     */
    public void serviceExit(String contextId) {
        if (!isMonitoring()) return;
        try {
            ServiceMon mon = activeServiceMons.get(contextId);
            mon.serviceExit(System.currentTimeMillis());
            if (!mon.isActive()) {
                activeServiceMons.remove(contextId);
            }
            services.update(contextId);
            // Refreshing the parent process stamp keeps the parent from looking stale, and so from
            // being evicted, while its services are finishing.
            if (mon.getModel().getParentProcessId() != null) {
                processes.update(mon.getModel().getParentProcessId());
            }
        } catch (Throwable err) {
            // A missing monitor for this context id ends up here through a NullPointerException,
            // logged with the id at debug level.
            logger.debug("serviceExit: " + contextId, err);
        }
    }

    public String serviceWorkflowUnitEnter(String contextId, String guid, ResolvedID<POType.TWProcess> resolvedId) {
        if (!isMonitoring()) return null;
        try {
            ServiceMon mon = activeServiceMons.get(contextId);
            return mon.workflowUnitEnter(System.currentTimeMillis(), guid, resolvedId);
        } catch (Throwable err) {
            logger.debug("serviceWorkflowUnitEnter: " + err, err);
            return null;
        }
    }

    public void serviceWorkflowUnitExit(String contextId, String guid) {
        if (!isMonitoring()) return;
        try {
            ServiceMon mon = activeServiceMons.get(contextId);
            mon.workflowUnitExit(System.currentTimeMillis(), guid);
        } catch (Throwable err) {
            logger.debug("serviceWorkflowUnitExit: " + err, err);
        }
    }

    public void haltService(String contextId) throws AlraNoException {
        if (!isMonitoring()) return;
        // Goes through getServiceMon, which checks the monitoring flag a second time; a missing
        // monitor is ignored.
        ServiceMon unit = getServiceMon(contextId);
        if (unit != null) {
            unit.halt();
        }

    }

    public ServiceMon getServiceMon(String contextId) {
        if (!isMonitoring()) return null;
        return activeServiceMons.get(contextId);
    }

    public Service getService(String contextId) {
        return services.get(contextId);
    }

    public Collection<Process> getProcesses() {
        if (!isMonitoring()) {
            return Collections.emptyList();
        } else {
            // Copies the container values into a new list, so callers get a snapshot that later
            // evictions do not change.
            List<Process> list = new ArrayList<Process>(processes.getUnits());
            return list;
        }
    }

    public Collection<Service> getServices() {
        if (!isMonitoring()) {
            return Collections.emptyList();
        } else {
            List<Service> list = new ArrayList<Service>(services.getUnits());
            return list;
        }
    }

    /**
     * Stores or replaces the record under the id taken from the record itself; this is the only
     * path by which records enter the process container.
     */
    public void commitProcessState(Process data) {
        processes.put(data.getProcessId(), data);
    }

    public void commitServiceState(Service data) {
        services.put(data.getContextGuid(), data);
    }

    private void discardProcesses() {
        // Each monitor is destroyed before the maps are cleared, so it can release whatever it
        // holds before losing its entry.
        for (ProcessMon p : activeProcessMons.values()) {
            p.destroy();
        }
        activeProcessMons.clear();
        // Container.clear removes the records but keeps their timestamps.
        processes.clear();
    }

    private void discardServices() {
        for (ServiceMon s : activeServiceMons.values()) {
            s.destroy();
        }
        activeServiceMons.clear();
        services.clear();
    }


    /**
     * Bounded store of records keyed by id. update keeps a last-touched time per key; when there
     * are more times than the capacity, a tracker task runs on the shared executor and repeatedly
     * trims inactive records down to the capacity, oldest first. The instance itself is the
     * monitor used to wake or stop that task.
     */
    private static class Container<K, U extends AbstractProcess> {
        /**
         * Milliseconds the tracker sleeps between passes unless an update or deactivation wakes it
         * earlier.
         */
        private static final int INACTIVITY_WAIT_INTERVAL = 2500;
        private ConcurrentMap<K, U> units;
        private int capacity;
        private ConcurrentHashMap<K, Long> timeStamps;
        private ExecutorService service;
        /**
         * Non-null exactly while a tracker has been started and not stopped; checkSize loops on
         * this field, so setting it to null ends the task.
         */
        private volatile Runnable trackerRunnable;

        public Container(int capacity, ExecutorService service) {
            // Capacity is limited to 1 through 10000; anything else fails right away rather than
            // at eviction time.
            if (capacity < 1) {
                throw new IllegalArgumentException("Capacity must be at least 1");
            }
            if (capacity > 10000) {
                throw new IllegalArgumentException("Capacity too big for now");
            }
            this.capacity = capacity;
            this.service = service;
            this.units = new ConcurrentHashMap<K, U>(capacity);
            this.timeStamps = new ConcurrentHashMap<K, Long>(capacity);
        }

        public U get(K key) {
            return units.get(key);
        }

        public U put(K key, U unit) {
            return units.put(key, unit);
        }

        public void update(K key) {
            assert key != null;
            // Stamps can exist for keys without a record, and the reverse, because put and update
            // are separate calls.
            timeStamps.put(key, new Long(System.currentTimeMillis()));
            // Counts every stamped key, active ones included. With capacity 100, the 101st
            // distinct key starts the tracker; later calls only wake it.
            if (timeStamps.size() > capacity) {
                activateSizeTracker();
            }
        }

        public Collection<U> getUnits() {
            return units.values();
        }

        public void clear() {
            units.clear();
        }

        public void activateSizeTracker() {
            // Double-checked under the instance lock, so concurrent updates submit at most one
            // tracker while the field stays set.
            if (trackerRunnable == null) {
                synchronized (Container.this) {
                    if (trackerRunnable == null) {
                        trackerRunnable = new Runnable() {
                            public void run() {
                                try {
                                    checkSize();
                                } catch (Exception ex) {
                                    logger.error("checkDiscard: " + ex, ex);
                                }
                            }
                        };
                        service.execute(trackerRunnable);
                    }
                }
            }
            // Wakes a tracker that is waiting, so it trims straight away instead of after the 2500
            // ms wait.
            if (trackerRunnable != null) {
                synchronized (Container.this) {
                    Container.this.notify();
                }
            }
        }

        /**
         * Clears the field under the lock and notifies, so a waiting tracker wakes, sees null and
         * returns.
         */
        public void deactivateSizeTracker() {
            if (trackerRunnable != null) {
                synchronized (Container.this) {
                    if (trackerRunnable != null) {
                        trackerRunnable = null;
                        Container.this.notify();
                    }
                }
            }
        }

        private void checkSize() {
            while (trackerRunnable != null) {
                /* gets all of the keys that qualify for discard */
                Set<K> targets = getDiscardTargets();
                // Only inactive records are trimmed. With capacity 100 and 103 inactive records,
                // the three with the oldest stamps are discarded and the loop stops at 100.
                while (targets.size() > capacity) {
                    long oldestTime = Long.MAX_VALUE;
                    K target = null;
                    for (K key : targets) {
                        Long timestamp = timeStamps.get(key);
                        // A key with no timestamp cannot be ranked and is skipped. If no candidate
                        // has one, target stays null and this pass ends.
                        if (timestamp == null) {
                            continue;
                        }
                        if (timestamp < oldestTime) {
                            target = key;
                            oldestTime = timestamp;
                        }
                    }
                    if (target == null) {
                        break;
                    }
                    if (target != null) {
                        // The stamp is removed and compared with the value read during the scan.
                        // If an update changed it in between, it is put back and the key stays a
                        // candidate with its newer time on the next scan.
                        Long value = timeStamps.remove(target);
                        if (value != null) {
                            boolean putBack = true;
                            if (oldestTime == value) {
                                putBack = false;
                            }
                            if (putBack) {
                                timeStamps.putIfAbsent(target, value);
                            } else {
                                targets.remove(target);
                                // Evicts the record; its stamp was already removed above, so both
                                // maps forget the key.
                                discard(target);
                            }
                        }
                    }
                }
                // Waits for the interval or a notify. An interrupt ends the tracker, but the field
                // stays set, so no new tracker is started afterwards.
                try {
                    synchronized (Container.this) {
                        Container.this.wait(INACTIVITY_WAIT_INTERVAL);
                    }
                } catch (InterruptedException ex) {
                    break;
                }
            }
        }

        /**
         * Drops only the stamp; the record stays until it is discarded or cleared.
         */
        public void remove(K key) {
            assert key != null;
            timeStamps.remove(key);
        }

        protected Set<K> getDiscardTargets() {
            // Works on a copy of the key set. Keys whose record has vanished in the meantime give
            // null and stay in the set, counted as inactive.
            Set<K> targets = new HashSet<K>(units.keySet());
            for (Iterator<K> i = targets.iterator(); i.hasNext();) {
                K key = i.next();
                U unit = units.get(key);
                if (unit != null && unit.isActive()) {
                    i.remove();
                }
            }
            return targets;
        }

        private void discard(K key) {
            units.remove(key);
        }
    }
}
