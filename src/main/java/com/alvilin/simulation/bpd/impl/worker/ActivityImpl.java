/*
 * Simulates one BPMN activity for each token that enters it. On entry it records a start time on
 * the token. It then either queues a worker task on a pool or schedules a timed job, and finally
 * starts the attached events. When the work ends, through the task's completion listener or the
 * scheduled job, the token leaves the per-instance token set. An attached event may divert it on
 * completion; then finish metrics are recorded, the token flows out and attached events are
 * closed. Timestamps and the task live on the token under private static keys. attachedEventFired
 * and processFinished are the abort paths: they cancel the task and record an unfinished activity.
 */
package com.alvilin.simulation.bpd.impl.worker;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.data.analysis.Distribution;
import com.alvilin.data.analysis.bpd.ActivityResource;
import com.alvilin.data.metric.MultipleMetricSettings;
import com.alvilin.data.sla.SLATargetReference;
import com.alvilin.simulation.Flow;
import com.alvilin.simulation.ForegroundSimulationJob;
import com.alvilin.simulation.ProcessInstance;
import com.alvilin.simulation.Task;
import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.BPDTask;
import com.alvilin.simulation.bpd.BPDTaskWorker;
import com.alvilin.simulation.bpd.BPDTaskWorkerPool;
import com.alvilin.simulation.bpd.SimBPDFlow;
import com.alvilin.simulation.bpd.SimBPDProcessInstance;
import com.alvilin.simulation.bpd.impl.BPDTaskImpl;
import com.alvilin.simulation.bpd.impl.SimBPDFlowObjectImpl;
import com.alvilin.simulation.bpd.impl.SimBPDFlowObjectWorkerImpl;
import com.alvilin.simulation.bpd.worker.Activity;
import com.alvilin.simulation.bpd.worker.AttachedEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Concepts:
 *
 *  Execution time - how long it takes to actually do the work
 *  Worker time- The worker time consumed. IF this is false, then there's NO waiting
 *               time associated with this.  This is used to model activities that have
 *               a automatic function associated with them.
 *  Total time - the active/elapsed time between activation of the activity and completion.
 */
public class ActivityImpl extends SimBPDFlowObjectWorkerImpl implements Activity {
    
    /*
     * Configuration data
     */
    private Distribution execTimeDistribution;
    /**
     * When false, no worker is taken from the pool even if one is set; the activity runs as a
     * timed job, and any tracked task starts at creation with zero wait.
     */
    private boolean consumesWorkerTime = true;
    /**
     * Attached events are keyed by BPMN id, so adding another event with the same id replaces the
     * earlier one.
     */
    private Map attachedEvents = new HashMap(11);
    private BPDTaskWorkerPool taskWorkerPool;
    
    /*
     * Transient data
     */
    private static final Object ACTIVITY_TASK_TOKEN_KEY = new Object();
    /**
     * These keys are compared only by identity. The start time is set on entry and the executing
     * start when work begins; both are removed again on finish.
     */
    private static final Object ACTIVITY_START_TIME_TOKEN_KEY = new Object();
    private static final Object ACTIVITY_START_EXECUTING_TIME_TOKEN_KEY = new Object();

    /**
     * The distribution is wired to the simulation's random source, so d must be non-null and the
     * simulation must be reachable when this is called.
     */
    public void setExecTimeDistribution(Distribution d) {
        this.execTimeDistribution = d;
        d.setRandom(getSimulation().getRandom());
    }

    public Distribution getExecTimeDistribution() {
        return this.execTimeDistribution;
    }

    public boolean getConsumesWorkerTime() {
        return this.consumesWorkerTime;
    }
    
    public void setConsumesWorkerTime(boolean consumesWorkerTime) {
        this.consumesWorkerTime = consumesWorkerTime;
    }

	/**
	 * Order matters: the start time must be on the token before recordActivityStartExecuting or
	 * recordActivityFinish read it. Attached events start last, once any task is stored on the
	 * token where cancelTask looks for it.
	 */
	public void startWork(SimBPDFlow incomingFlow, Token token) {
        recordActivityStart(token);
        startActivityWork(token);
        startAttachedEvents(incomingFlow, token);
	}
	
	/**
	 * Lazily creates the set of tokens currently inside this activity for the instance and stores
	 * it as instance state, so later calls for the same instance share one set.
	 */
	protected Set getTokens(ProcessInstance instance) {
	    Set rc = (Set)getInstanceState(instance);
	    if (rc == null) {
	        rc = new HashSet();
	        putInstanceState(instance, rc);
	    }
	    return rc;
	}
	
	/**
	 * Hook for subclasses to pick a different pool per token; the default keeps the configured
	 * one.
	 */
	protected BPDTaskWorkerPool overrideWorkerPool(Token token, BPDTaskWorkerPool pool) {
		return pool;
	}

	/**
	 * The token is registered first, so canEverProduceTokenOnFlow and processFinished see it while
	 * work is pending.
	 */
	protected void startActivityWork(final Token token) {
        getTokens(token.getInstance()).add(token);
	    BPDTaskWorkerPool pool = getTaskWorkerPool();
		// Worker path: a task with a sampled execution time is queued on the pool, and the finish
		// happens in its completion listener.
		if (pool != null && getConsumesWorkerTime()) {
			pool = overrideWorkerPool(token, pool);
			BPDTask task = new BPDTaskImpl(getSimulation(), getExecutionTime(), pool);
			token.putValue(ACTIVITY_TASK_TOKEN_KEY, task);
			long time = getSimulation().getCurrentTime();
			ProcessInstance instance = token.getInstance();
			long serviceId = 0L;
			long taskId = task.getId();
			// serviceId is always 0 here. The group tracked is the participant definition of the
			// pool the task was built with, which may be the overridden pool.
			String assignedGroup = task.getWorkerPool().getParticipantDefinition(); 
			trackTaskCreated(time, instance, serviceId, taskId, assignedGroup);
			task.addStatusListener(new Task.StatusListener() {
				public void taskStatusChanged(Task t, int status) {
					// status 1: the task has started executing
					if (status == 1) {
						// A token cancelled or consumed while waiting gets no executing-start
						// record, but the listener is still removed either way, so it reacts to
						// status 1 only once.
						if (token.isActive()) {
						    recordActivityStartExecuting (token);
						}
						t.removeStatusListener(this);
					}
				}});
			task.addCompletionListener(new Task.CompletionListener() {
				public void taskComplete(Task task, boolean completed) {
					// A completion reported as not completed does nothing here; the abort paths
					// remove the token and record the finish themselves.
					if (completed) {
					    getTokens(token.getInstance()).remove(token);
						if (token.isActive()) {
							// If an attached event flowing on completion also closes the activity,
							// that event has already routed the token. Normal flow-out is then
							// skipped and the finish is recorded as not completed.
							if (!flowOutAttachedEventsOnCompletion(token)) {
							    recordActivityFinish (token, true);
							    getFlowObject().flowOut(token, getOutgoingToken(token), true);
							}
							else {
							    recordActivityFinish (token, false);
							}
							closeAttachedEvents(token);
						
						}
					}
				}});
			pool.addTask(task);
		} else {
			// Pool set but no worker time consumed: the task is only tracked, created and started
			// at the same moment with no user and zero wait, and it is never added to the pool.
			if (pool != null) {
				BPDTask task = new BPDTaskImpl(getSimulation(), getExecutionTime(), pool);
				token.putValue(ACTIVITY_TASK_TOKEN_KEY, task);
				long time = getSimulation().getCurrentTime();
				ProcessInstance instance = token.getInstance();
				long serviceId = 0L;
				long taskId = task.getId();
				String assignedGroup = task.getWorkerPool().getParticipantDefinition(); 
				trackTaskCreated(time, instance, serviceId, taskId, assignedGroup);
				// no waiting time and immediate start with no user
				// TODO: maybe this should be done at the actual start of the executing time
				// so that utilization measurements are real
				token.putValue(ACTIVITY_START_EXECUTING_TIME_TOKEN_KEY, new Long(time));
				trackTaskStarted(time, instance, serviceId, taskId, assignedGroup, 0L, null, 0L);
			}
			// With or without such a tracked task, completion is a scheduled job whose steps
			// mirror the completion listener. getExecutionTime is sampled again for the delay, so
			// it is independent of the time given to the tracked task.
			getSimulation().scheduleJobIn(new ForegroundSimulationJob() {
				public void execute(long time) {
				    getTokens(token.getInstance()).remove(token);
					if (token.isActive()) {
						if (!flowOutAttachedEventsOnCompletion(token)) {
						    recordActivityFinish (token, true);
						    getFlowObject().flowOut(token, getOutgoingToken(token), true); // token consumed
						}
						else {
						    recordActivityFinish (token, false);
						}
						closeAttachedEvents(token);
					}
				}}, getExecutionTime());
		}
    }

	/**
	 * Static, so the rotation offset is shared by every activity and advances once per completion
	 * check.
	 */
	static private int attachedEventRoundRobin = 0;
	
	/**
	 * Returns true when a chosen event also closes the activity, meaning the token is consumed and
	 * must not flow out normally.
	 */
	protected boolean flowOutAttachedEventsOnCompletion(Token token) {
		
		boolean tokenConsumed = false;
		List outFlows = new ArrayList();
		
		List orderedEvents = new ArrayList(this.attachedEvents.values());
		// The starting index rotates: with 3 events and a counter of 4, the order is indices 1, 2,
		// 0. Scanning stops after the first chosen event that closes the activity, but events
		// chosen before it still keep their flows.
		for (int i = 0; i < orderedEvents.size() && !tokenConsumed; i++) {
			AttachedEvent event 
					= (AttachedEvent) orderedEvents.get(
							(i + attachedEventRoundRobin) % orderedEvents.size());
			// The percentage is compared with a uniform draw in [0,100). For example, 30 fires
			// about 30% of the time, 100 always fires, and 0 fires only on a draw of exactly 0.
			if (event.getFlowOnActivityComplete() 
					&& event.getSimulate()	
					&& (event.getFlowOnActivityCompletePercentage() 
							>= getSimulation().getRandom().nextDouble()*100)) 
			{
				outFlows.add (event.getOutFlow());
				tokenConsumed = event.getCloseActivityOnFire();
			}
		}
		// The counter advances on every call, even when no events exist or none fire.
		attachedEventRoundRobin++;				// try to swindle a round robin
		// All chosen flows go out together; tokenConsumed tells flowOut whether the incoming token
		// ends here.
		if (outFlows.size() > 0) {
		    getFlowObject().flowOut(token, getOutgoingToken(token), outFlows, tokenConsumed);
		} 

		return tokenConsumed;
	}

	protected void startAttachedEvents (SimBPDFlow incomingFlow, Token token) {
        for (Iterator i = this.attachedEvents.values().iterator(); i.hasNext(); ) {
        	final AttachedEvent event = (AttachedEvent) i.next();
        	event.startWork(incomingFlow, token);
        }
	}

	/**
	 * Scales a sample by 1000, truncates toward zero and clamps negatives: a sample of 2.5 gives
	 * 2500, and -0.3 gives 0.
	 */
	public long getExecutionTime() {
		assertion (getExecTimeDistribution() != null, "activity has no exec time distribtuion");
		long rc = (long) (getExecTimeDistribution().random() * 1000.);
	    return Math.max (rc, 0L);
	}

    /**
     * Links the event back to this activity and to the shared flow object before storing it.
     */
    public void addAttachedEvent(AttachedEvent attachedEvent) {
        attachedEvent.setActivity(this);
        attachedEvent.setFlowObject(getFlowObject());
        attachedEvents.put(attachedEvent.getBpmnId(), attachedEvent);
    }
    
    public Collection getAttachedEvents() {
        return this.attachedEvents.values();
    }
    
    /**
     * Handles an attached event that fires while the token is inside the activity; nothing happens
     * if the token is no longer active.
     */
    public void attachedEventFired(
    		AttachedEvent attachedEvent, 
    		Token incomingToken, 
    		Token outgoingToken, 
    		boolean closeActivity) 
    {
    	if (incomingToken.isActive()) {
    		// Closing removes the token, cancels its task, records an unfinished activity and
    		// closes every attached event, including the one that fired.
    		if (closeActivity) {
			    getTokens(incomingToken.getInstance()).remove(incomingToken);
	    		cancelTask(incomingToken);
			    recordActivityFinish (incomingToken, false);
	    		closeAttachedEvents (incomingToken);
	    	}
	    	// An event with no outgoing flow ends the token only when it closes the activity;
	    	// otherwise the activity keeps running untouched.
	    	if (attachedEvent.getOutFlow() == null) {
	    		if (closeActivity) {
	    			getFlowObject().consumeToken(incomingToken);
	    		}
	    	}
	    	else {
			    getFlowObject().flowOut (incomingToken, outgoingToken, attachedEvent.getOutFlow(), closeActivity);    		
	    	}
	    }
    }
    
    public AttachedEvent getAttachedEvent(BpmnObjectId bpmnId) {
        return (AttachedEvent) this.attachedEvents.get(bpmnId);
    }
    
    /**
     * On instance end, attached events are told first. Then every token still inside the activity
     * has its task cancelled and is recorded as unfinished.
     */
    public void processFinished (SimBPDProcessInstance instance) {
    	for (Iterator i = this.attachedEvents.values().iterator(); i.hasNext(); ) {
    		((AttachedEvent) i.next()).processFinished(instance);
    	}
    	for (Iterator i = getTokens(instance).iterator(); i.hasNext(); ) {
    		Token token = (Token) i.next();
    		cancelTask(token);
		    recordActivityFinish (token, false);
    		closeAttachedEvents(token);
    	}
    	super.processFinished(instance);
    }
    
    
	/**
	 * Tokens on the timed-job path without a pool have no task stored, so there is nothing to
	 * cancel for them.
	 */
	protected void cancelTask(Token token) {
		Task task = (Task) token.getValue(ACTIVITY_TASK_TOKEN_KEY);
		if (task != null) {
			task.cancel();
		}
	}
    
    protected void closeAttachedEvents(Token token) {
    	for (Iterator i = this.attachedEvents.values().iterator(); i.hasNext(); ) {
    		AttachedEvent attachedEvent = (AttachedEvent) i.next();
    		attachedEvent.activityClosed(token);
    	}
    }
    
    protected void recordActivityStart (Token token) {
    	long time = getSimulation().getCurrentTime();
    	token.putValue(ACTIVITY_START_TIME_TOKEN_KEY, new Long(time));
	    trackFlowObjectStart(token);
    }
    
    /**
     * Wait time is the span from entering the activity to work starting: a token entering at 1000
     * and starting at 4000 gives 3000.
     */
    protected void recordActivityStartExecuting (Token token) {
    	long time = getSimulation().getCurrentTime();
    	Long startTime = (Long) token.getValue(ACTIVITY_START_TIME_TOKEN_KEY);
    	token.putValue(ACTIVITY_START_EXECUTING_TIME_TOKEN_KEY, new Long(time));
    	
    	assertion(startTime != null, "expected to find the activity start waiting time in the token");
    	long waitTime = time - startTime.longValue();
    	
    	BPDTask task = (BPDTask) token.getValue(ACTIVITY_TASK_TOKEN_KEY);
    	if (task != null) {
			ProcessInstance instance = token.getInstance();
			long serviceId = 0L;
			long taskId = task.getId();
			BPDTaskWorker worker = task.getAssignedWorker();
			// The worker id is converted to a number through its BigDecimal form for the timeline.
			long userId = ID.getBigDecimal(worker.getWorkerId()).longValue();
			String username = worker.getUsername();
			String assignedGroup = task.getWorkerPool().getParticipantDefinition(); 
			trackTaskStarted(time, instance, serviceId, taskId, assignedGroup, userId, username, waitTime);
    	}
    }

    /**
     * This method handles both finishing and aborting the processing of a token.  If abort, then
     * the token may or may not have a start time value.
     * 
     * @param token
     * @param completed
     */
    protected void recordActivityFinish (Token token, boolean completed) {
    	long time = getSimulation().getCurrentTime();

    	// Removing rather than reading the start time means a second finish for the same token
    	// finds none; with completed false it then returns quietly.
    	Long startTime = (Long) token.removeValue(ACTIVITY_START_TIME_TOKEN_KEY);
    	if (!completed && startTime == null) {
    		// No metrics for abandoned tokens with no start time. These are
    		// tokens that are sitting an a diverging gateway waiting for the
    		// other fork to finish.
    		return;
    	}
    	assertion(startTime != null, "expected to find the activity start waiting time in the token");
    	
    	long totalTime = time - startTime.longValue();
    	Long startExecutingTime = (Long) token.removeValue(ACTIVITY_START_EXECUTING_TIME_TOKEN_KEY);
    	
        long userId = 0;
        String assignedGroup = null;
        long taskId = 0;
        // Execution time defaults to total time, so tokens that never got an executing start
        // report all their time as work.
        long execTime = totalTime;
        
    	// Example: entering at 1000, executing from 4000 and finishing at 9000 gives a total of
    	// 8000 and an exec time of 5000.
    	if (startExecutingTime != null) {
    		BPDTask task = (BPDTask) token.getValue(ACTIVITY_TASK_TOKEN_KEY);
    		if (task != null) {
	    		execTime = time - startExecutingTime.longValue();
				ProcessInstance instance = token.getInstance();
				long serviceId = 0L;			
				taskId = task.getId();
				BPDTaskWorker worker = task.getAssignedWorker();
				String username;
				// A task with no assigned worker is reported as user 0 with no name.
				if (worker == null) {
				    userId = 0;
				    username = null;
				}
				else {
				    userId = ID.getBigDecimal(worker.getWorkerId()).longValue();
				    username = worker.getUsername();
				}
				assignedGroup = task.getWorkerPool().getParticipantDefinition(); 
				trackTaskCompleted(time, instance, serviceId, taskId, assignedGroup, userId, 
						username, execTime, totalTime);
    		}
	    }
    	// Flow-object metrics are recorded for every finish that reaches here, with task id 0 and
    	// no group when no task was tracked.
    	trackFlowObjectFinish(token, totalTime, execTime, taskId, assignedGroup, taskId);
    }

    // property worker pool
	public void setTaskWorkerPool(BPDTaskWorkerPool taskWorkerPool) {
		this.taskWorkerPool = taskWorkerPool;
	}

	public BPDTaskWorkerPool getTaskWorkerPool() {
		return this.taskWorkerPool;
	}
	
    // resources
    private Map hourlyResources = new HashMap(11);
    /**
     * Resources are keyed by name and unit, and hourly ones are kept apart from flat ones.
     */
    private Map resources = new HashMap(11);
	private static final double ONE_HOUR_MS = 1000*60*60;
	
	public void addResource (String name, double value, String unit, boolean hourly) {
	    if (hourly) {
	        this.hourlyResources.put(new ActivityResource(name, unit), new Double(value));
	    }
	    else {
	        this.resources.put (new ActivityResource(name, unit), new Double(value));
	    }
	}

	/**
	 * Tells whether a token might still appear on the given outgoing flow. Attached-event flows
	 * defer to their event. Otherwise any active token inside the activity means yes, and failing
	 * that, the flow object decides whether a token can still arrive.
	 */
	public boolean canEverProduceTokenOnFlow(ProcessInstance instance, Flow flow, Set excludedFlows) {
		if (!getFlowObject().getOutgoingFlows().contains(flow)) {
			return false;
		}
		
		// if this is the flow of an attached event, then ask it.  Note that only flows that matched
		// can possibly fire, so we can be pretty simple-minded and just ask the event
		
		for (Iterator i = this.attachedEvents.values().iterator(); i.hasNext(); ) {
			AttachedEvent attachedEvent = (AttachedEvent) i.next();	
			if (attachedEvent.getOutFlow() == flow ) {
				return attachedEvent.canEverProduceTokenOnFlow(instance, flow, excludedFlows);
			}
		}
		
		// its not an attached event, so its gotta be routed normally
	    Set tokens = getTokens(instance);
	    for (Iterator i = tokens.iterator(); i.hasNext(); ) {
	    	Token token = (Token) i.next();
	    	if (token.isActive()) return true;
	    }

	    return getFlowObject().canTokenEverArrive(instance, excludedFlows);

	}
	
	private boolean nullActivity;
	
    public boolean isNullActivity() {
        return this.nullActivity;
    }
    
    public void setNullActivity(boolean nullActivity) {
        this.nullActivity = nullActivity;
    }
    
    /**
     * The root instance's process guid and snapshot identify the top-level process. The local guid
     * and the snapshot passed last come from the instance that actually holds this activity, and
     * they can differ when that instance is not its own root.
     */
    protected void trackTaskCreated (long time, ProcessInstance instance, long serviceId, long taskId, String group) {
        String processGuid = ((SimBPDProcessInstance)instance).getRootInstance().getProcess().getProcessGuid();
        String processSnapshotId = ((SimBPDProcessInstance)instance).getRootInstance().getProcess().getSnapshotId();
        String localProcessGuid = instance.getProcess().getProcessGuid();
    	getSimulation().getTimelineSink().taskCreated(time, processGuid, processSnapshotId, 
    			((SimBPDProcessInstance) instance).getRootInstance().getId(), 
    			localProcessGuid,
    			getFlowObject().getTrackingId(),  serviceId,  taskId, 
    			group, instance.getProcess().getSnapshotId());
    }
    
    protected void trackTaskStarted (long time, ProcessInstance instance, long serviceId, long taskId, 
    		String group, long user, String userName, long waitTime)
    {
        String processGuid = ((SimBPDProcessInstance)instance).getRootInstance().getProcess().getProcessGuid();
        String processSnapshotId = ((SimBPDProcessInstance)instance).getRootInstance().getProcess().getSnapshotId();
        String localProcessGuid = instance.getProcess().getProcessGuid();
    	getSimulation().getTimelineSink().taskStarted(time, processGuid, processSnapshotId, 
    			((SimBPDProcessInstance)instance).getRootInstance().getId(), 
    			localProcessGuid,
    			getFlowObject().getTrackingId(), serviceId, taskId, 
    			group, user, waitTime, instance.getProcess().getSnapshotId());
    }
    
    protected void trackTaskCompleted (long time, ProcessInstance instance, long serviceId, long taskId, 
    		String group, long user, String userName, long workTime, long totalTime)
    {
        String processGuid = ((SimBPDProcessInstance)instance).getRootInstance().getProcess().getProcessGuid();
        String processSnapshotId = ((SimBPDProcessInstance)instance).getRootInstance().getProcess().getSnapshotId();
        String localProcessGuid = instance.getProcess().getProcessGuid();
    	getSimulation().getTimelineSink().taskCompleted(time, processGuid, processSnapshotId, 
    			((SimBPDProcessInstance)instance).getRootInstance().getId(), 
    			localProcessGuid,
    			getFlowObject().getTrackingId(), 
    			serviceId, taskId, group, user, 
    			workTime, totalTime, instance.getProcess().getSnapshotId());
    	
    	// Task completion also feeds the flow object's metrics with total time, work time, task,
    	// group and user; the item instance id is always 0.
    	long itemInstanceId = 0;
    	((SimBPDFlowObjectImpl) getFlowObject()).trackMetrics((SimBPDProcessInstance)instance, totalTime, workTime, 
    			itemInstanceId, taskId, group, user, false);
    }
    
    /**
     * Shared fallback returned whenever no settings are configured, so callers never receive null;
     * the same object is handed to every activity.
     */
    static private MultipleMetricSettings EMPTY_METRIC_SETTINGS = new MultipleMetricSettings(4);
    public MultipleMetricSettings getMetricSettings() {
        MultipleMetricSettings rc = super.getMetricSettings();
        if (rc != null) {
            return rc;
        }
        return ActivityImpl.EMPTY_METRIC_SETTINGS;
    }
    
    private SLATargetReference slaTargetReference;
    
	/**
	 * Built from the process id and this object's BPMN id on the first call, then cached, so later
	 * calls return the same reference.
	 */
	public SLATargetReference getSLATargetReference() {
		if (slaTargetReference == null) {
			this.slaTargetReference = new SLATargetReference(
					 4, 
					 Reference.getLocalReference(getFlowObject().getBPDProcess().getProcessId()),
					 getFlowObject().getBpmnId().getObjectId());
		}
		return slaTargetReference;
	}
    
}
