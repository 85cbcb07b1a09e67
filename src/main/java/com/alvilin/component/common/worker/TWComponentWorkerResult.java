package com.alvilin.component.common.worker;

import com.alvilin.component.common.workflow.action.WMAction;

import java.io.Serializable;

/**
 * Pairs the workflow manager action a worker chose with a flag saying whether post assignments
 * should run afterwards; the one-argument constructor sets that flag to true.
 */
public class TWComponentWorkerResult implements Serializable {

	private WMAction wmAction;
	private boolean doPostAssignments;
	
	public TWComponentWorkerResult(WMAction wmAction) {
		this(wmAction, true);
	}

	public TWComponentWorkerResult(WMAction wmAction, boolean doPostAssignments) {
		this.wmAction = wmAction;
		this.doPostAssignments = doPostAssignments;
	}

	public WMAction getWorkflowManagerAction() {
		return wmAction;
	}
	
	public boolean isDoPostAssignments() {
		return doPostAssignments;
	}

	public String toString() {
		return "wmAction = " + wmAction + ", doPostAssignments = " + doPostAssignments;
	}
}
