package com.alvilin.bpd.component.flowcomponent.event.worker;

import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerContext;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerData;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventAction;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDExceptionEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.worker.notification.ExceptionEventWorkerData;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.bpd.runtime.engine.workresult.AttachedEventCompletedWorkResult;
import com.alvilin.bpd.runtime.engine.workresult.NoOperationWorkResult;
import com.alvilin.core.AlraNoException;

import org.apache.log4j.Logger;

/**
 * Handles processing of Exception Events (both attached Intermediate Events and End Events).
 * 
 * Intermediate Event processing:
 *     == If not attached, the token just moves along.
 *     == If attached and an ExceptionEventWorkerData was delivered, the attached
 *            event completes.
 * 
 * End Event processing:
 *     == The exception code and exception string expressions are evaluated and
 *            a BPDThrownException is thrown with the results.
 */
class ExceptionEventWorkerHelper extends EventWorkerHelper {
	private static final long serialVersionUID = -3067587026118750838L;
	private static final Logger log = Logger.getLogger(ExceptionEventWorkerHelper.class);

	  //@formatter:off
	  //states:
      private static final int STATE_VISITED       = 1;      
	  //@formatter:on

	@Override
	WorkResult processIntermediateAction(BPDFlowComponentWorkerContext context, BPDEvent bpdEvent,
			BPDEventAction eventAction, final boolean isAttached) throws AlraNoException {
		if (log.isDebugEnabled()) {
			log.debug("processIntermediateAction(...) isAttached " + isAttached);
		}
		// The helper is marked visited before either branch, so the state is 1 even when the event
		// only passes the token along.
		state = STATE_VISITED;

		if (!isAttached) {
      // Just move the token along.
      return super.processIntermediateAction(context, bpdEvent, eventAction, isAttached);
    }

    // Catching an exception
    BPDFlowComponentWorkerData workerData = context.getWorkerData();
    // The null check is redundant with instanceof but harmless; any other worker data type means
    // no exception reached this attached event, so the token is neither moved nor completed.
    if (workerData == null || !(workerData instanceof ExceptionEventWorkerData)) {
      // No exception was delivered, so there is nothing to do
      return new NoOperationWorkResult();
    }
            
    // The caught exception is contained in the ExceptionEventWorkerData,
    // so the attached event completes.
    boolean repeatable = (bpdEvent.getRepeatable() == null ) ? false : bpdEvent.getRepeatable().booleanValue();
    // A caught exception always completes the attached event with the first flag true; a null
    // repeatable flag counts as not repeatable.
    return new AttachedEventCompletedWorkResult(true, repeatable);
	}

	@Override
	WorkResult processEndAction(BPDFlowComponentWorkerContext context, BPDEvent bpdEvent,
			BPDEventAction eventAction) throws AlraNoException {
		if (log.isDebugEnabled()) {
			log.debug("processEndAction(" + context + ", " + bpdEvent + ", " + eventAction + ")");
		}
		state = STATE_VISITED;

		// The cast assumes an exception end event always carries an exception action
		// implementation; any other type fails here with ClassCastException.
		BPDExceptionEventActionImpl exceptionAction = (BPDExceptionEventActionImpl) eventAction.getImplementation();
		String exceptionCode;

		// Evaluate the Exception Code expression
		if (exceptionAction.getExceptionCode() != null) {
			// Both the code and string expressions are evaluated before anything is thrown, so an
			// error in either aborts the throw; a null evaluation result fails at toString.
			exceptionCode = context.evaluateExpression(exceptionAction.getExceptionCode(),
					"ExceptionEvent exceptionCode " + exceptionAction.getExceptionCode()).toString();
		} else {
			exceptionCode = "NO_CODE_PROVIDED";
		}

		// Evaluate the Exception String expression
		String exceptionString;
		if (exceptionAction.getExceptionString() != null) {
			exceptionString = context.evaluateExpression(exceptionAction.getExceptionString(),
					"ExceptionEvent exceptionString " + exceptionAction.getExceptionString()).toString();
		} else {
			exceptionString = "NO_STRING_PROVIDED";
		}

		// This method never returns normally; the end event signals the exception by throwing it
		// to the caller.
		throw new BPDThrownException(exceptionCode, exceptionString);
	}
}
