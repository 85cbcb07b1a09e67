/*
 * Flow-object notification identified only by an int timer id. The id is fixed at construction and
 * read through the package-private getter by TimerNotificationFilter. It supplies no worker data
 * for any target node.
 */
package com.alvilin.bpd.runtime.engine.notification.timer;

import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerData;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.notification.BPDFlowObjectNotification;

public class TimerNotification extends BPDFlowObjectNotification {

	private static final long serialVersionUID = -3067587026118750838L;
	
	private final int timerId;
	
	public TimerNotification(int timerId) {
		this.timerId = timerId;
	}

	public BPDFlowComponentWorkerData getWorkerData(BPDExecutionTreeNode targetNode) {
		return null;
	}
	
	int getTimerId() {
		return timerId;
	}
}
