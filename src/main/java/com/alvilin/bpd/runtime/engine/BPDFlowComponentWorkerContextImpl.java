/*
 * Gives a flow-component worker access to its place in the BPD execution tree. It keeps the worker
 * data given at construction and passes script evaluation and child checks to the tree node held
 * by the superclass. It also turns script results into an int or a Calendar. Only the boxed
 * numeric types tested below are accepted; anything else raises AlraNoException with a cached
 * message built from the location, the value and its class.
 */
package com.alvilin.bpd.runtime.engine;

import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerContext;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerData;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;

import java.util.Calendar;

import org.apache.log4j.Category;

class BPDFlowComponentWorkerContextImpl extends AbstractWorkerContext implements BPDFlowComponentWorkerContext {


	private static final Category logger = Category.getInstance(BPDFlowComponentWorkerContextImpl.class);

	private BPDFlowComponentWorkerData workerData;


	BPDFlowComponentWorkerContextImpl(BPDExecutionContext bpdExecutionContext, FlowObjectExecutionTreeNode job, BPDFlowComponentWorkerData workerData) {
		super(bpdExecutionContext, job);
		this.workerData = workerData;
	}

	public BPDFlowComponentWorkerData getWorkerData() {
		return workerData;
	}

	public Object evaluateEmbeddedJSScript(String embeddedScript, String errorMessageLocation) throws AlraNoException {
		return getTreeNode().evaluateEmbeddedJSScript(embeddedScript, errorMessageLocation);
	}

	public boolean hasChildren() {
		// A null child list and an empty one both count as having no children.
		return getTreeNode().getChildren() != null && getTreeNode().getChildren().size() > 0;
	}

	public BPDExecutionTreeNode getBPDExecutionTreeNode() {
		return getTreeNode();
	}

	/**
	 * Long, Double and Float are narrowed with plain Java casts, so fractions are truncated toward
	 * zero (7.9 gives 7) and a Long above int range keeps only its low 32 bits (4294967297L gives
	 * 1). Null, Short and String all reach the throw at the end.
	 */
	public int convertToInt(Object temp, String errorMessageLocation) throws AlraNoException {
		if (logger.isDebugEnabled()) {
			String clazz = temp == null ? null : temp.getClass().getName();
			logger.debug("BEGIN: convertToInt(), temp = " + temp + ", clazz = " + clazz);
		}

		if (temp instanceof Integer) {
			return (Integer) temp;
		}
		if (temp instanceof Byte) {
			return (Byte) temp;
		}
		if (temp instanceof Long) {
			return (int) (long) (Long) temp;
		}
		if (temp instanceof Double) {
			return (int) (double) (Double) temp;
		}
		if (temp instanceof Float) {
			return (int) (float) (Float) temp;
		}
		String clazz = temp == null ? null : temp.getClass().getName();
		throw new AlraNoException(MessageCache.getInstance().getMessage("bpd.runtime.engine.BPDFlowComponentWorkerContextImpl.notAnInteger",
			new Object[]{errorMessageLocation, temp, clazz}));
	}

	public Calendar convertToCalendar(Object temp, String errorMessageLocation) throws AlraNoException {
		if (logger.isDebugEnabled()) {
			String clazz = temp == null ? null : temp.getClass().getName();
			logger.debug("BEGIN: convertToCalendar(), temp = " + temp + ", clazz = " + clazz);
		}

		// An existing Calendar is returned as the same instance, not a copy.
		if (temp instanceof Calendar) {
			return (Calendar) temp;
		}

		// Numeric values are taken as seconds since the epoch
		Calendar calendar = Calendar.getInstance();
		if (temp instanceof Integer) {
			// Multiplying by 1000L makes the product a long, so 86400 becomes 86400000 ms, one day
			// after the epoch.
			calendar.setTimeInMillis((Integer) temp * 1000L);
			return calendar;
		}
		if (temp instanceof Byte) {
			// A Byte times 1000 always fits in an int, so no long literal is needed here.
			calendar.setTimeInMillis((Byte) temp * 1000);
			return calendar;
		}
		if (temp instanceof Long) {
			calendar.setTimeInMillis((Long) temp * 1000);
			return calendar;
		}
		if (temp instanceof Double) {
			// The value is truncated to whole seconds before scaling, so 1.9 gives 1000 ms, not
			// 1900.
			calendar.setTimeInMillis(((Double) temp).longValue() * 1000);
			return calendar;
		}
		if (temp instanceof Float) {
			calendar.setTimeInMillis(((Float) temp).longValue() * 1000);
			return calendar;
		}
		// Null ends here too, and its class is reported as null.
		String clazz = temp == null ? null : temp.getClass().getName();
		throw new AlraNoException(MessageCache.getInstance().getMessage("bpd.runtime.engine.BPDFlowComponentWorkerContextImpl.canNotConvertToCalendar",
			new Object[]{errorMessageLocation, temp, clazz}));
	}
}
