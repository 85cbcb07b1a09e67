/*
 * Models one node of a simulated process graph: it takes tokens from its incoming flows, hands
 * them to a pluggable worker, and sends tokens out on its outgoing flows. acceptToken moves a
 * token from the arriving flow onto this node and starts the worker. The worker later calls
 * flowOut or consumeToken, which place tokens on flows and deactivate and untrack the incoming
 * token. While a token is here, trackFlowObjectStart stores a traversal id on it.
 * trackFlowObjectFinish removes that id, reports completion, then evaluates metrics and SLA
 * threshold traversals into the simulation's timeline sink. Reachability queries walk backwards
 * through flows and workers, sharing one excluded-flow set so that cycles end.
 */
package com.alvilin.simulation.bpd.impl;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Metric;
import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.VersionedPOWrapper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.metric.MetricRuntime;
import com.alvilin.data.metric.MultipleMetricSettings;
import com.alvilin.simulation.Flow;
import com.alvilin.simulation.ProcessInstance;
import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.BPDSimulation;
import com.alvilin.simulation.bpd.SimBPDFlow;
import com.alvilin.simulation.bpd.SimBPDFlowObject;
import com.alvilin.simulation.bpd.SimBPDFlowObjectWorker;
import com.alvilin.simulation.bpd.SimBPDProcess;
import com.alvilin.simulation.bpd.SimBPDProcessInstance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * BPD Simulation extension of the FlowObject
 */
public class SimBPDFlowObjectImpl extends SimBPDProcessElementImpl implements SimBPDFlowObject
{
    /**
     * Key under which the traversal id is stored on a token. Because it is a private new Object,
     * no other code can read or overwrite that entry by accident.
     */
    private static final Object ITEM_INSTANCE_ID_TOKEN_KEY = new Object();

    /**
     * Every flow passed to addIncomingFlow, in the order added; canTokenEverArrive walks this
     * list.
     */
    private List incomingFlows = new ArrayList();
    /**
     * Every outgoing flow, including those from attached events; getDefaultOutgoingFlow searches
     * this list.
     */
    private List outgoingFlows = new ArrayList();
    // Non-event outgoing flows
    private List nonEventOutgoingFlows = new ArrayList();
    /**
     * Cache filled on the first successful getDefaultOutgoingFlow call; it stays null until some
     * outgoing flow is marked default.
     */
    private SimBPDFlow defaultOutgoingFlow;
    /**
     * Supplies all behaviour. acceptToken asserts it is set, and processStarted, processFinished,
     * canEverProduceTokenOnFlow and trackMetrics call it directly, so it must be set before the
     * simulation runs.
     */
    private SimBPDFlowObjectWorker worker;

    /*
     * Public Model API
     */

    public List getIncomingFlows()
    {
        // Returns the live list, not a copy, so callers that change it change what
        // canTokenEverArrive and acceptToken see.
        return incomingFlows;
    }

    public List getOutgoingFlows()
    {
        return outgoingFlows;
    }

    public void addIncomingFlow(SimBPDFlow flowImpl)
    {
        // With SimBPDFlowImpl, setTarget asserts the target was unset, so a flow can be wired as
        // incoming to only one node, and only once.
        flowImpl.setTarget(this);
        incomingFlows.add(flowImpl);
    }

    public void addOutgoingFlow(SimBPDFlow flowImpl, boolean fromAttachedEvent)
    {
        flowImpl.setSource(this);
        // setSource runs first, so a flow that already has a source fails its assertion before it
        // is added to either list.
        outgoingFlows.add(flowImpl);
        // Flows from attached events are kept out of nonEventOutgoingFlows, so the three-argument
        // flowOut never sends tokens down them; they get a token only through the overloads that
        // name the flow or flows explicitly.
        if (!fromAttachedEvent)
        {
            nonEventOutgoingFlows.add(flowImpl);
        }
    }

    public void acceptToken(Flow incomingFlow, final Token token)
    {
        // A token may only come from a flow registered through addIncomingFlow.
        assertion(incomingFlows.contains(incomingFlow), "token arrived from unexpected flow");
        assertion(worker != null, "flow object has no behaviour");
        // The token is added to the instance's active tokens before the flow's removeToken takes
        // it off them, so the handover ends with this node tracking it.
        trackToken(token);
        incomingFlow.removeToken(token);
        tokenInNotification(token);
        // The cast holds only for SimBPDFlow implementations; the worker decides whether and when
        // flowOut or consumeToken follows.
        getWorker().startWork((SimBPDFlow) incomingFlow, token);
    }

    public void setWorker(SimBPDFlowObjectWorker worker)
    {
        this.worker = worker;
        // Two-way link: the worker reaches the simulation and the tracking methods through this
        // back reference.
        worker.setFlowObject(this);
    }

    public void flowOut(Token incomingToken, Token outgoingToken, boolean complete)
    {
        // The normal exit sends the token along every non-event outgoing flow.
        flowOut(incomingToken, outgoingToken, nonEventOutgoingFlows, complete);
    }

    public void flowOut(Token incomingToken, Token outgoingToken, SimBPDFlow flow, boolean complete)
    {
        // The notification runs before placement, so a subclass hook sees the incoming token while
        // it is still active.
        tokenOutNotification(incomingToken, outgoingToken, complete);
        flow.placeToken(outgoingToken);
        // When complete is false the incoming token stays active and tracked here, so the worker
        // can emit more tokens from it later.
        if (complete)
        {
            incomingToken.deactivate();
            unTrackToken(incomingToken);
        }
    }

    public void flowOut(Token incomingToken, Token outgoingToken, List flows, boolean complete)
    {
        Iterator flowIt = flows.iterator();
        // With no flows to use, a completing token is consumed: it is deactivated and
        // tokenConsumedNotification fires instead of tokenOutNotification. A non-completing token
        // is left untouched.
        if (!flowIt.hasNext())
        {
            if (complete)
            { 
                consumeToken(incomingToken);
            }
        }
        else
        {
            tokenOutNotification(incomingToken, outgoingToken, complete);
            while (flowIt.hasNext())
            {
                SimBPDFlow flow = (SimBPDFlow) flowIt.next();
                // The same outgoingToken is passed to each flow. SimBPDFlowImpl.placeToken places
                // a copy, so each flow carries its own token. For example, two non-event flows get
                // two separate tokens.
                flow.placeToken(outgoingToken);
            }
            if (complete)
            {
                incomingToken.deactivate();
                unTrackToken(incomingToken);
            }
        }
    }

    /**
     * Consumes the token (does not release anything downstream).
     */
    public void consumeToken(Token incomingToken)
    {
        // Ends the token here without placing anything on a flow; the subclass hook runs between
        // deactivation and untracking.
        incomingToken.deactivate();
        tokenConsumedNotification(incomingToken);
        unTrackToken(incomingToken);
    }

    public SimBPDFlowObjectWorker getWorker()
    {
        return worker;
    }

    public List getNonEventOutgoingFlows()
    {
        return nonEventOutgoingFlows;
    }

    public SimBPDFlow getDefaultOutgoingFlow()
    {
        // The search repeats on every call while no default exists. When several flows are marked
        // default, the first in outgoingFlows wins.
        if (defaultOutgoingFlow == null) {
            for (Iterator it = outgoingFlows.iterator(); it.hasNext();) {
                SimBPDFlow flow = (SimBPDFlow) it.next();
                if (flow.isDefault()) {
                    defaultOutgoingFlow = flow;
                    break;
                }
            }
        }
        return defaultOutgoingFlow;
    }

    /*
     * Overrides
     */

    protected void tokenInNotification(Token token)
    {
        /* by default do nothing */
    }

    /**
     * The hooks in this section are empty extension points; acceptToken, flowOut and consumeToken
     * call them at fixed points in the token lifecycle.
     */
    protected void tokenOutNotification(Token token, Token outgoingToken, boolean complete)
    {
        /* by default do nothing */
    }

    protected void tokenConsumedNotification(Token token)
    {
        /* by default do nothing */
    }

    public void processStarted(SimBPDProcessInstance instance) {
        super.processStarted(instance);
    	// The worker is notified after the element base; its default processFinished drops the
    	// per-instance state it holds.
    	worker.processStarted(instance);
    }

    public void processFinished(SimBPDProcessInstance instance) {
        super.processFinished(instance);
    	worker.processFinished(instance);
    }
    
    public boolean canEverProduceTokenOnFlow(ProcessInstance instance, Flow targetFlow, Set excludedFlows) {
    	// Whether this node can emit onto targetFlow depends on its behaviour, so the worker
    	// answers. It may recurse into canTokenEverArrive with the same excluded set.
    	return worker.canEverProduceTokenOnFlow(instance, targetFlow, excludedFlows);
    }

    public boolean canTokenEverArrive(ProcessInstance instance, Set excludedFlows) {
    	// Stops at the first incoming flow that answers true. A node with no incoming flows
    	// returns false. In a loop A to B to A, each flow adds itself to the excluded set before
    	// asking its source, so meeting it again returns false instead of recursing forever.
    	boolean rc = false;
    	// go through all my incoming flows to see if any could contain a token belonging to the instance
    	for (Iterator it = getIncomingFlows().iterator(); !rc && it.hasNext();) {
    		Flow flow = (Flow) it.next();
    		rc = flow.canTokenEverFlow(instance, excludedFlows);
    	}
        return rc;
    }
    
	public void trackFlowObjectStart(Token token) {
		SimBPDProcessInstanceImpl instance = (SimBPDProcessInstanceImpl) token.getInstance();
		// This per-instance count of executions of this BPMN element is what
		// evaluateParametricScript compares against. The cast requires the concrete instance
		// class.
		instance.incrementExecutionCount(getBpmnId());
		// A fresh id from the simulation's FLOW_OBJECT_TRAVERSAL_ID sequence identifies this one
		// pass of the token through the node. It is kept on the token so that the finish event
		// reports the same id.
		long itemInstanceId = getSimulation().newId("FLOW_OBJECT_TRAVERSAL_ID");
		token.putValue(ITEM_INSTANCE_ID_TOKEN_KEY, Long.valueOf(itemInstanceId));
		trackFlowObjectStart(token, itemInstanceId);
	}

	/**
	 * Subclasses can override this to report the start differently; the caller has already
	 * allocated the id.
	 */
	protected void trackFlowObjectStart(Token token, long itemInstanceId) {
		SimBPDProcessInstance instance = (SimBPDProcessInstance) token.getInstance();
		String rootProcessGuid = instance.getRootInstance().getProcess().getProcessGuid();
		String rootProcessSnapshotId = instance.getRootInstance().getProcess().getSnapshotId();
		String processGuid = getBPDProcess().getProcessGuid();
		String trackingId = getTrackingId();
		getSimulation().getTimelineSink().processItemStarted(getSimulation().getCurrentTime(), rootProcessGuid,
				rootProcessSnapshotId, instance.getId(), itemInstanceId, processGuid, trackingId,
				getBPDProcess().getSnapshotId());
	}
	
	public final void trackFlowObjectFinish(Token token, long totalTime, long execTime) {
		// For work not tied to a task, task id 0, a null group and user 0 are passed on.
		trackFlowObjectFinish(token, totalTime, execTime, 0L, null, 0L);
	}

	public final void trackFlowObjectFinish(Token token, long totalTime, long execTime, long taskId, String assignedGroup, long userId) {
		// The id is removed, not just read, so each finish must be paired with one earlier start
		// on the same token; without it there is no Long to unbox.
		long itemInstanceId = ((Long) token.removeValue(ITEM_INSTANCE_ID_TOKEN_KEY)).longValue();
		trackFlowObjectFinish(token, itemInstanceId, totalTime, execTime, taskId, assignedGroup, userId);
	}

	protected void trackFlowObjectFinish(Token token, long itemInstanceId, long totalTime, long execTime, long taskId, String assignedGroup, long userId) {
		SimBPDProcessInstance instance = (SimBPDProcessInstance) token.getInstance();
		String rootProcessGuid = instance.getRootInstance().getProcess().getProcessGuid();
		String rootProcessSnapshotId = instance.getRootInstance().getProcess().getSnapshotId();
		String processGuid = getBPDProcess().getProcessGuid();
		String trackingId = getTrackingId();
		getSimulation().getTimelineSink().processItemCompleted(getSimulation().getCurrentTime(), rootProcessGuid,
				rootProcessSnapshotId, instance.getId(), itemInstanceId, processGuid, trackingId, totalTime,
				getBPDProcess().getSnapshotId());
		// Completion always evaluates SLAs, because evaluateSLA is passed as true here.
		trackMetrics(token, totalTime, execTime, itemInstanceId, taskId, assignedGroup, userId, true);
	}

	public void trackMetrics(Token token, long totalTimeClock, long execTimeClock, final long itemInstanceId, final long taskId, final String assignedGroup, final long userId, boolean evaluateSLA) {
		SimBPDProcessInstance instance = (SimBPDProcessInstance) token.getInstance();
		trackMetrics(instance, totalTimeClock, execTimeClock, itemInstanceId, taskId, assignedGroup, userId, evaluateSLA);
    }
    
    public void trackMetrics(final SimBPDProcessInstance instance, final long totalTimeClock, final long execTimeClock, final long itemInstanceId, final long taskId, final String assignedGroup, final long userId, boolean evaluateSLA) {
        // Metrics are resolved in the root process's versioning context, addressed by the
        // dependency path from the root down to this element's own process.
        VersioningContext metricsContext = ((SimBPDProcess) instance.getRootInstance().getProcess()).getRootVersioningContext();
        final DependencyPath pathToLocal = ((SimBPDProcess) instance.getProcess()).getReferenceFromRoot().getDependencyPath();

        final MetricRuntime.SortedMetrics metrics = ((BPDSimulation)getSimulation()).getSortedMetrics(metricsContext, pathToLocal);
        // When SLAs are not evaluated, the NONE mapping is used and no SLA is offered for any
        // metric.
        final MetricRuntime.SLAMetricMapping slaMetricMapping = evaluateSLA ? ((BPDSimulation)getSimulation()).getSLAMetricMapping(metricsContext) : MetricRuntime.SLAMetricMapping.NONE;

        MultipleMetricSettings mms = getWorker().getMetricSettings();
        // Without metric settings on the worker, nothing is tracked, not even metric values.
        if (mms == null)
        {
            return;
        }

        // The environment supplies the precomputed metrics and SLAs. Warnings are dropped, and
        // plain scripts yield null.
        MetricRuntime.Environment env = new MetricRuntime.EnvironmentAdapter()
        {
            public MetricRuntime.SortedMetrics getSortedMetrics()
            {
                return metrics;
            }

            public Collection<VersionedPOWrapper<POType.SLA, SLA>> getMetricSLAs(Reference<POType.Metric> localMetricRef)
            {
                return slaMetricMapping.getSLAs(pathToLocal, localMetricRef);
            }
            
    		public void warn(String msg)
    		{
    		}

    		public BigDecimal evaluateScript(String script)
            {
            	return null;
            }
            
            public BigDecimal evaluateParametricScript(final String script, final BigDecimal executionCount)
            {
                // A null threshold gives 0. Otherwise the result is 1 only when this element has
                // run more times than the threshold in this instance: count 3 with threshold 2
                // gives 1, and count 2 gives 0.
                if (executionCount == null)
                {
                    return BigDecimal.valueOf(0);
                }
                int count = instance.getExecutionCount(SimBPDFlowObjectImpl.this.getBpmnId());

                return count > executionCount.intValue() ? BigDecimal.valueOf(1) : BigDecimal.valueOf(0);
            }
        };

        // Clock durations are passed unchanged for the calendar and work-time bases as well.
        long totalTimeCalendar = totalTimeClock; // TODO: use real calendar time
        long execTimeCalendar = execTimeClock; // TODO: use real calendar time
        long totalTimeWork = totalTimeClock; // TODO: use real work time based on calendar
        long execTimeWork = execTimeClock; // TODO: use real work time based on calendar
        
        // SLA traversals are collected first and tracked after evaluation
        final List<Runnable> traversals = CollectionsFactory.newArrayList(3);

        // Metric values go to the sink at once. SLA threshold traversals are only queued during
        // evaluation and tracked afterwards.
        MetricRuntime.evaluateTraversalMetrics(env, getWorker().getSLATargetReference(), mms, execTimeClock, execTimeCalendar, execTimeWork, totalTimeClock, totalTimeCalendar, totalTimeWork,
        			new MetricRuntime.MetricSink()
                    {
                        public void metricValue(Metric metric, BigDecimal value)
                        {
							SimBPDFlowObjectImpl.this.trackMetricValue(metric, value);
                        }

                        public void metricThresholdSLATraversal(final VersionedPOWrapper<POType.SLA,SLA> slaWrapper, final double violationLevel, final Metric metric, final BigDecimal targetValue, final BigDecimal value)
                        {
                        	traversals.add(new Runnable()
                        	        {
										public void run()
										{
											SimBPDFlowObjectImpl.this.trackThresholdSLATraversal(instance, itemInstanceId, slaWrapper, violationLevel, metric, targetValue, value, taskId, assignedGroup, userId);
										}
                        	        });
                        }
                    }
        	);
        
        // Queued traversals run in the order the evaluator reported them.
        Iterator it = traversals.iterator();
        while (it.hasNext()) {
        	Runnable runnable = (Runnable) it.next();
        	runnable.run();
        }
    }

	public void trackThresholdSLATraversal(SimBPDProcessInstance instance, long itemInstanceId, VersionedPOWrapper<POType.SLA,SLA> slaWrapper, double violationLevel, Metric metric, BigDecimal targetValue, BigDecimal value, long taskId, String assignedGroup, long userId) {
		// The root instance's id is reported here, whereas start and finish events report this
		// element's own instance id.
		long instanceId = instance.getRootInstance().getId();
		String rootProcessGuid = instance.getRootInstance().getProcess().getProcessGuid();
		String rootProcessSnapshotId = instance.getRootInstance().getProcess().getSnapshotId();
		String processGuid = getBPDProcess().getProcessGuid();
		String trackingId = getTrackingId();
		String rootSnapshotId = ((SimBPDProcess) instance.getRootInstance().getProcess()).getRootSnapshotId();
        getSimulation().getTimelineSink().processItemSLAThresholdTraversal(getSimulation().getCurrentTime(),
                rootProcessGuid, rootProcessSnapshotId,
				instanceId, itemInstanceId, processGuid, trackingId,
				assignedGroup, userId, slaWrapper.getPo().getGuid(), metric.getGuid(),
				MetricRuntime.isViolation(violationLevel), value.doubleValue(),
				getBPDProcess().getSnapshotId(), rootSnapshotId);
	}

    /**
     * The value is recorded as business data under the metric's tracking name.
     */
    protected void trackMetricValue(Metric metric, BigDecimal value) {
        getSimulation().getTimelineSink().businessData(MetricRuntime.getTrackingName(metric),
                3, value);
    }

}
