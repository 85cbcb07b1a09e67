/*
 * Handles terminate end events: processEndAction ignores its arguments and returns a
 * TerminateBPDWorkResult. All other event processing is inherited from EventWorkerHelper, and this
 * class keeps no state of its own.
 */
package com.alvilin.bpd.component.flowcomponent.event.worker;

import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerContext;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventAction;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.bpd.runtime.engine.workresult.TerminateBPDWorkResult;
import com.alvilin.core.AlraNoException;

class TerminateEventWorkerHelper extends EventWorkerHelper {
	
	/**
	 * Terminates the BPD.
	 */
	@Override
	WorkResult processEndAction(BPDFlowComponentWorkerContext context, BPDEvent bpdEvent, BPDEventAction eventAction) throws AlraNoException {
		return new TerminateBPDWorkResult();
	}
}
