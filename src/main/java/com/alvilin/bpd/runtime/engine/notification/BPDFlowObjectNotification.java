package com.alvilin.bpd.runtime.engine.notification;

import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerData;
import com.alvilin.bpd.runtime.engine.BPDEngine;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.core.AlraNoException;

/**
 * Base class for notifications that operate on a Flow Object; they are handed to the engine for processing.
 */
public abstract class BPDFlowObjectNotification extends BPDNotification {
	private static final long serialVersionUID = 5120930930678227409L;

	/**
	 * Returns the worker data this notification carries for the given execution tree node;
	 * subclasses may return null when they carry none.
	 */
	public abstract BPDFlowComponentWorkerData getWorkerData(BPDExecutionTreeNode targetNode);

	/**
	 * Subclasses that need more than plain hand-off override this; the default passes the whole
	 * notification to the engine unchanged.
	 */
	public void applyToEngine(BPDInstance instance, BPDEngine engine) throws AlraNoException {
		// By default just tell the engine about the notification.
		// Derived notifications may override this for more sophisticated processing.
		engine.processNotification(this);
	}
}
