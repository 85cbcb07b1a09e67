/*
 * Simulated activity that chooses the worker pool for each task and reports task creation, start
 * and completion to GPerfTrackingUtility on top of the base tracking. The name-to-pool map comes
 * from the scenario configurer, and the tracking id and activity name are read from the flow
 * object once and then cached.
 */
package com.alvilin.bpd.simulation;

import com.alvilin.simulation.ProcessInstance;
import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.BPDTaskWorkerPool;
import com.alvilin.simulation.bpd.GPerfSimSettings;
import com.alvilin.simulation.bpd.impl.worker.ActivityImpl;

import java.util.Map;

public class GPerfActivityImpl extends ActivityImpl {

    private GPerfSimSettings settings;
    private Map taskWorkerPoolsByName;
    private String activityName;
    private String trackingEUID;
    
	public GPerfActivityImpl(GPerfSimSettings settings) {
        this.settings = settings;
    }
    
    public void setTaskWorkerPoolsByName(Map taskWorkerPoolsByName) {
        this.taskWorkerPoolsByName = taskWorkerPoolsByName;
    }
    
    /**
     * An assign-to name from the flow object replaces the given pool with the named one and throws
     * if no participant has that name; the flow object's wait-time override then applies to
     * whichever pool results, and the map must be set whenever an assignment can occur.
     */
    protected BPDTaskWorkerPool overrideWorkerPool(Token token, BPDTaskWorkerPool workerPool) {
        String requiredWorkerName = ((GPerfSimBPDFlowObject)getFlowObject()).evaluateAssignTo(token);
        if (requiredWorkerName != null) {
        	workerPool = (BPDTaskWorkerPool)taskWorkerPoolsByName.get(requiredWorkerName);
        	if (workerPool == null) 
        		throw new RuntimeException("Can't find participant with name " + requiredWorkerName);
        }
        // per-task SWT override
        workerPool = ((GPerfSimBPDFlowObject)getFlowObject()).overrideTaskWorkerPoolForSpecificWaitTime(token, workerPool);
        
        return workerPool;

    }

	/**
	 * At creation no user is known yet, so 0 and null are passed, with only the first of the three
	 * times set.
	 */
	protected void trackTaskCreated(long time, ProcessInstance instance, long taskId, long serviceId, String serviceName) {

		super.trackTaskCreated(time, instance, taskId, serviceId, serviceName);
		
    	GPerfTrackingUtility.trackTask(settings, (GPerfProcessInstance)instance, getTrackingEUID(), getActivityName(),
    			taskId, serviceId, serviceName, 0L, null, time, 0L, 0L);
		
	}

	/**
	 * The first time is rebuilt from the wait: creationTime 500 with schedulingWaitTime 120 passes
	 * 380, 500, 0.
	 */
	protected void trackTaskStarted(long creationTime, ProcessInstance instance, long taskId, long serviceId, String serviceName, long userId, String userName, long schedulingWaitTime) {

		super.trackTaskStarted(creationTime, instance, taskId, serviceId, serviceName, userId, userName, schedulingWaitTime);

		GPerfTrackingUtility.trackTask(settings, (GPerfProcessInstance)instance, getTrackingEUID(), getActivityName(),
				taskId, serviceId, serviceName, userId, userName, creationTime-schedulingWaitTime, creationTime, 0L);
	
	}

	/**
	 * Times are rebuilt backwards from completion: completionTime 1000, totalTime 600 and execTime
	 * 200 give 400, 800, 1000.
	 */
	protected void trackTaskCompleted(long completionTime, ProcessInstance instance, long taskId, long serviceId, String serviceName, long userId, String userName, long execTime, long totalTime) {

		super.trackTaskCompleted(completionTime, instance, taskId, serviceId, serviceName, userId, userName, execTime, totalTime);

		GPerfTrackingUtility.trackTask(settings, (GPerfProcessInstance)instance, getTrackingEUID(), getActivityName(),
				taskId, serviceId, serviceName, userId, userName, completionTime-totalTime, completionTime - execTime, completionTime);
	
	}
	protected String getTrackingEUID() {
		// Cached on the first call, so the flow object must be set by then.
		if (trackingEUID == null) {
			// Default behaviour - just the object ID of the flow object
			trackingEUID = this.getFlowObject().getBpmnId().getObjectId();
		}
		return trackingEUID;
	}
	
	protected String getActivityName() {
		if (activityName == null) {
			activityName = this.getFlowObject().getName();
		}
		return activityName;
	}

}
