/*
 * Notification that ignores the instance argument and only calls engine.resume(). It is not a
 * flow-object notification, and getWorkerData always returns null.
 */
package com.alvilin.bpd.runtime.engine.notification;

import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerData;
import com.alvilin.bpd.runtime.engine.BPDEngine;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.core.AlraNoException;

public class BPDResumeNotification extends BPDNotification {

	private static final long serialVersionUID = -2251058129517634893L;

	public BPDFlowComponentWorkerData getWorkerData() {
		return null;
	}

    @Override
    public void applyToEngine(BPDInstance instance, BPDEngine engine) throws AlraNoException {
        engine.resume();
    }
}
