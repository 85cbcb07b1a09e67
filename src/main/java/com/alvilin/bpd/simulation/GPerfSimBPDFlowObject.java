/*
 * Gives a flow object in the simulation extra behaviour from its own settings element, found by
 * process id, process name and object id. trackFlowObjectStart loads that element once into var
 * scripts, kpi scripts, an assignTo script and a waitTime script, then reports the start.
 * trackFlowObjectFinish runs the var scripts into the process instance's values, turns the kpi
 * scripts into metric values and then reports the end. The assignTo and waitTime scripts run
 * against the token's instance on demand. A waitTime result makes the task go to a pool that hands
 * it to a worker only after that delay.
 */
package com.alvilin.bpd.simulation;

import com.alvilin.client.persistence.Metric;
import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.VersionedPOWrapper;
import com.alvilin.core.metric.MetricRuntime;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.simulation.ForegroundSimulationJob;
import com.alvilin.simulation.Task;
import com.alvilin.simulation.TaskWorker;
import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.BPDSimulation;
import com.alvilin.simulation.bpd.BPDTask;
import com.alvilin.simulation.bpd.BPDTaskWorker;
import com.alvilin.simulation.bpd.BPDTaskWorkerPool;
import com.alvilin.simulation.bpd.GPerfSimSettings;
import com.alvilin.simulation.bpd.SimBPDProcess;
import com.alvilin.simulation.bpd.SimBPDProcessInstance;
import com.alvilin.simulation.bpd.impl.BPDTaskWorkerImpl;
import com.alvilin.simulation.bpd.impl.SimBPDFlowObjectImpl;
import com.alvilin.simulation.impl.TaskWorkerPoolImpl;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jdom.Element;
import org.mozilla.javascript.JavaScriptException;

/**
 * Implementation of Simulation FlowObject for Global Performance Settings.
 *
 */
public class GPerfSimBPDFlowObject extends SimBPDFlowObjectImpl {

    /**
     * Variable for the time the flow object was started.
     */
    public static final String VAR_FLOW_OBJECT_STARTED_TIME =
      "flowObjectStartedTime";

    /**
     * Source of the per-object settings element and passed on to every GPerfTrackingUtility call.
     */
    private GPerfSimSettings settings;
    /**
     * Variable name to script text, filled by init; the scripts run on every finish and their
     * results go into the instance's values.
     */
    private HashMap changingValues = new HashMap();
    /**
     * Metric tracking name to script text, filled by init from the kpi elements.
     */
    private Map kpiExpressions = new HashMap();
    /**
     * Metric values for the current finish, emptied at the start of each finish and filled by
     * trackMetricValue and the kpi scripts.
     */
    private Map<Metric, BigDecimal> metricValues = new HashMap<Metric, BigDecimal>();
    /**
     * Both scripts stay null unless init finds an assignTo or waitTime element, and a null script
     * switches its feature off.
     */
    private String assignToScript;
	private String waitTimeScript;
	/**
	 * Guards init so the settings are parsed at most once per flow object.
	 */
	private boolean hasInited=false;

    /**
     * Constructor
     * @param settings
     */
    public GPerfSimBPDFlowObject(GPerfSimSettings settings) {
        this.settings = settings;
    }

    /**
     * Until this has run, the maps are empty and both scripts null, so finish, assignTo and
     * waitTime find nothing to do; only trackFlowObjectStart calls it.
     */
    private void init() {
        if (hasInited) return;
        Element setting = settings.getFlowObjectSettings(getBPDProcess().getProcessId(),
                getBPDProcess().getName(), getBpmnId().getObjectId());
        // With no settings element nothing is loaded, but hasInited is still set, so the lookup is
        // not repeated.
        if (setting != null) {
            List vars = setting.getChildren("var");
            Iterator iter = vars.iterator();
            while (iter.hasNext()) {
                // Each var element gives name to script; a repeated name keeps the last text, and
                // a missing name attribute gives a null key.
                Element var = (Element) iter.next();
                changingValues.put( var.getAttributeValue("name"), var.getText());
            }
            vars = setting.getChildren("kpi");
            iter = vars.iterator();
            while (iter.hasNext()) {
                Element var = (Element) iter.next();
                kpiExpressions.put( var.getAttributeValue("name"), var.getText());
            }
            // getChild gives the first child of that name or null, so only the first assignTo or
            // waitTime element is used.
            Element assignTo = setting.getChild("assignTo");
            if (assignTo != null) assignToScript = assignTo.getText();
            Element waitTime = setting.getChild("waitTime");
            if (waitTime != null) waitTimeScript = waitTime.getText();
        }
        hasInited=true;
    }

    /**
     * Track and start of the flow object (tracking step or task)
     * @see com.alvilin.simulation.bpd.impl.SimBPDFlowObjectImpl#trackFlowObjectStart(com.alvilin.simulation.Token, long)
     */
    public void trackFlowObjectStart(Token token, long itemInstanceId) {
        super.trackFlowObjectStart(token, itemInstanceId);
        // Runs after super and before the tracking call, so the settings are loaded the first time
        // the object is entered.
        init();
        GPerfProcessInstance instance = (GPerfProcessInstance) token.getInstance();
        GPerfTrackingUtility.trackFlowObjectStarted(settings, instance, this, itemInstanceId);
    }

    /**
     * Track a SLA traversal message
     * @see com.alvilin.simulation.bpd.impl.SimBPDFlowObjectImpl#trackThresholdSLATraversal
     */
    public void trackThresholdSLATraversal(SimBPDProcessInstance instance, long itemInstanceId, VersionedPOWrapper<POType.SLA, SLA> slaWrapper, double violationLevel, Metric metric, BigDecimal targetValue, BigDecimal value, long taskId, String assignedGroup, long userId) {
        super.trackThresholdSLATraversal(instance, itemInstanceId, slaWrapper, violationLevel, metric, targetValue, value, taskId, assignedGroup, userId);
        GPerfTrackingUtility.trackThresholdSLATraversal(settings, (GPerfProcessInstance)instance, this, slaWrapper, violationLevel, metric, targetValue, value, taskId);
    }

    /**
     * Update data and metrics and track finish
     * @see com.alvilin.simulation.bpd.impl.SimBPDFlowObjectImpl#trackFlowObjectFinish(com.alvilin.simulation.Token, long, long, long, long, java.lang.String, long)
     */
    protected void trackFlowObjectFinish(Token token, long itemInstanceId, long totalTime, long execTime, long taskId, String assignedGroup, long userId) {
        // Emptied first so the metrics of the previous finish are not tracked again.
        metricValues.clear();
        super.trackFlowObjectFinish(token, itemInstanceId, totalTime, execTime, taskId, assignedGroup, userId);
        GPerfProcessInstance instance = (GPerfProcessInstance)token.getInstance();
        Map scopeVars = new HashMap(1);
        // Start time derived from the end: with current time 10000 and totalTime 2500, scripts see
        // flowObjectStartedTime 7500.
        scopeVars.put(VAR_FLOW_OBJECT_STARTED_TIME, getSimulation().getCurrentTime()-totalTime);
        // Each var script sees the values stored so far, and HashMap order is unspecified, so a
        // script that reads another var changed here may see its old or its new value.
        Iterator iter = changingValues.keySet().iterator();
        while (iter.hasNext()) {
            String var = (String) iter.next();
            String script = (String)changingValues.get(var);
            try {
                instance.evaluateAndUpdateVar(var, script, scopeVars);
            } catch (JavaScriptException e) {
                // A script error stops the simulation with the variable name, the flow object and
                // the instance's values in the message.
                throw new RuntimeException("Failed to execute script for '"+var+"' in "+getName()+", values="+instance.getValues(), e);
            }
        }

        // Skips the metric lookup when no kpi scripts are configured.
        if (kpiExpressions.size()>0) {
            DependencyPath pathToLocal = ((SimBPDProcess)instance.getProcess()).getReferenceFromRoot().getDependencyPath();
            // Only metrics whose tracking name has a kpi script are evaluated; the rest keep
            // whatever value was already put for them.
            for (Metric metric : ((BPDSimulation) getSimulation()).getSortedMetrics(((SimBPDProcess)instance.getRootInstance().getProcess()).getRootVersioningContext(), pathToLocal).getMetricsMap().values()) {
                String trackedName = MetricRuntime.getTrackingName(metric);
                String script = (String)kpiExpressions.get(trackedName);
                if (script!=null) {
                    try {
                        // The result goes to text and then to BigDecimal, which throws
                        // NumberFormatException for non-numeric text; it replaces any value put
                        // earlier for the same metric in this call.
                        metricValues.put(metric, new BigDecimal(JavaScriptContext.toString(instance.evaluateExpression(script, scopeVars))));
                    } catch (JavaScriptException e) {
                        throw new RuntimeException("Failed to execute script for '"+trackedName+"' in "+getName()+", values="+instance.getValues(), e);
                    }
                }
            }
        }

        // Reported last, after the variables and metrics for this finish have been updated.
        GPerfTrackingUtility.trackFlowObjectEnded(settings, instance, this, taskId, itemInstanceId);
    }

    /**
     * Evaluate assignTo if it is defined.
     * @param token
     * @return
     */
    protected String evaluateAssignTo(Token token) {
        // Null means no assignTo script is configured.
        if (assignToScript==null) return null;
        GPerfProcessInstance instance = (GPerfProcessInstance)token.getInstance();
        try {
            Map scopeVars = new HashMap(1);
            // Unlike at finish, the started time here is the current simulation time.
            scopeVars.put(VAR_FLOW_OBJECT_STARTED_TIME, getSimulation().getCurrentTime());
            return JavaScriptContext.toString(instance.evaluateExpression(assignToScript, scopeVars));
        } catch (JavaScriptException e) {
            throw new RuntimeException("Failed to execute script", e);
        }
    }

    /**
     * Evaluate waitTime if it is defined.
     * @param token
     * @return
     */
    protected double evaluateWaitTime(Token token) {
        // waitTimeScript is not checked here; overrideTaskWorkerPoolForSpecificWaitTime returns
        // early when it is null before calling this.
        GPerfProcessInstance instance = (GPerfProcessInstance)token.getInstance();
        try {
            Map scopeVars = new HashMap(1);
            scopeVars.put(VAR_FLOW_OBJECT_STARTED_TIME, getSimulation().getCurrentTime());
            return JavaScriptContext.toNumber(instance.evaluateExpression(waitTimeScript, scopeVars));
        } catch (JavaScriptException e) {
            throw new RuntimeException("Failed to execute script", e);
        }
    }

    /**
     * Track the metric value for this flow object
     * @see com.alvilin.simulation.bpd.impl.SimBPDFlowObjectImpl#trackMetricValue(com.alvilin.client.persistence.Metric, java.math.BigDecimal)
     */
    protected void trackMetricValue(Metric metric, BigDecimal value) {
        // Stores the value without calling super; trackFlowObjectFinish empties the map again
        // before its next run.
        metricValues.put(metric, value);
    }


    /**
     * Get the names of all the variables that are changing based on this flow object.
     * @return
     */
    public Collection getChangingValues() {
        // The map's own key set, so it changes along with the map.
        return changingValues.keySet();
    }

    /**
     * The Kpi values to be tracked.
     * <code>Map</code> of <code>Metric</code> to <code>BigDecimal</code>
     * @return
     */
    public Map<Metric, BigDecimal> getMetricValues() {
        // The map itself, not a copy; the next finish empties it.
        return metricValues;
    }


    /**
     * Override the task worker pool to account for a specific waitTime
     * @param token
     * @param pool
     * @return
     */
    public BPDTaskWorkerPool overrideTaskWorkerPoolForSpecificWaitTime(Token token, BPDTaskWorkerPool pool) {
        // Without a waitTime script the original pool is used unchanged.
        if (waitTimeScript==null) return pool;
        // The script result is read as seconds: 2.5 becomes 2500 ms, a negative result becomes 0,
        // and the long cast drops fractions of a millisecond.
        double waitTime = evaluateWaitTime(token)*1000;
        if (waitTime < 0) waitTime = 0;
        return new DelayedSingleWorkerPool(pool, (long)waitTime);
    }

    /**
     * Takes a single task and hands it over after the delay, to a free worker of the wrapped pool
     * or else to a temporary copy of one of its workers; renaming, starting and removing tasks
     * throw.
     */
    private static class DelayedSingleWorkerPool extends TaskWorkerPoolImpl implements BPDTaskWorkerPool {

        private BPDTaskWorkerPool pool;
        private boolean taskAdded;
        private long waitTime;
        private Random random=new Random();

        public DelayedSingleWorkerPool(BPDTaskWorkerPool pool, long waitTime) {
            this.pool = pool;
            this.waitTime = waitTime;
            // Uses the wrapped pool's simulation so the delayed job runs on the same clock.
            setSimulation(pool.getSimulation());
        }

        /*
         * @see com.alvilin.simulation.TaskWorkerPool#addTask(com.alvilin.simulation.Task)
         */
        public void addTask(final Task task) {
            // A second task makes this throw, so each instance of this pool takes exactly one
            // task.
            if (taskAdded) {
                throw new IllegalStateException("Only expecting a single task");
            }
            taskAdded = true;
            // The assignment runs as a job waitTime milliseconds from now, not at once.
            getSimulation().scheduleJobIn(new ForegroundSimulationJob() {
                public void execute(long time) {
                    // A worker counts as free when getFreeWorker finds it has no current tasks.
                    BPDTaskWorker worker = getFreeWorker(pool);
                    if (worker==null) {
                        // create temporary worker
                        int poolSize = pool.getWorkers().size();
                        // With an empty wrapped pool there is no worker to copy, so the job ends
                        // without assigning the task.
                        if (poolSize==0) return;
                        // A worker picked at random gives the efficiency, cost, id and username
                        // for the temporary worker, which is added to this pool, not to the
                        // wrapped one.
                        BPDTaskWorker existingWorker = (BPDTaskWorker) pool.getWorkers().get(random.nextInt(poolSize));
                        final BPDTaskWorker fakeWorker = new BPDTaskWorkerImpl();
                        fakeWorker.setEfficiency(existingWorker.getEfficiency());
                        fakeWorker.setCost(existingWorker.getCost());
                        fakeWorker.setWorkerId(existingWorker.getWorkerId());
                        fakeWorker.setUsername(existingWorker.getUsername());
                        addWorker(fakeWorker);
                        fakeWorker.start();
                        // The temporary worker gets the task through a second job at delay 0,
                        // scheduled after its start call.
                        getSimulation().scheduleJobIn(new ForegroundSimulationJob() {
                            public void execute(long time) {
                                fakeWorker.assignTask(task);
                            }
                        }, 0);
                    } else {
                        worker.assignTask(task);
                    }
                }
            }, waitTime);
        }

        /*
         * (non-Javadoc)
         * @see com.alvilin.simulation.TaskWorkerPool#removeTask(com.alvilin.simulation.Task)
         */
        public void removeTask(Task task) {
            throw new UnsupportedOperationException();
        }

        /*
         * @see com.alvilin.simulation.TaskWorkerPool#workerIsIdle(com.alvilin.simulation.TaskWorker)
         */
        public void workerIsIdle(TaskWorker worker) {
        }

        /*
         * @see com.alvilin.simulation.TaskWorkerPool#start()
         */
        public void start() {
            throw new UnsupportedOperationException();
        }

        /*
         * @see com.alvilin.simulation.bpd.BaseTaskWorkerPool#getName()
         */
        public String getName() {
            // Name and participant definition come from the wrapped pool; the setters below throw.
            return pool.getName();
        }

        /*
         * @see com.alvilin.simulation.bpd.BaseTaskWorkerPool#setName(java.lang.String)
         */
        public void setName(String name) {
            throw new UnsupportedOperationException();
        }

        /*
         * @see com.alvilin.simulation.bpd.BaseTaskWorkerPool#getParticipantDefinition()
         */
        public String getParticipantDefinition() {
            return pool.getParticipantDefinition();
        }

        /*
         * @see com.alvilin.simulation.bpd.BaseTaskWorkerPool#setParticipantDefinition(java.lang.String)
         */
        public void setParticipantDefinition(String definition) {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Get a free worker (if any) of the given pool.
     * Free means workers that have no tasks assigned to them.
     * @param pool
     * @return the worker or null if none found
     */
    protected static BPDTaskWorker getFreeWorker(BPDTaskWorkerPool pool) {
        // Takes the first worker in list order with an empty task list, or null if every worker
        // has a task.
        for (BPDTaskWorker worker: (List<BPDTaskWorker>) pool.getWorkers()) {
            List<BPDTask> tasks = worker.getCurrentTasks();
            if (tasks.size()==0)
                return worker;
        }
        return null;
    }
}
