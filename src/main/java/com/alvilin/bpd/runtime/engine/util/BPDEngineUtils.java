package com.alvilin.bpd.runtime.engine.util;

import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDExceptionEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.worker.notification.ExceptionEventWorkerData;
import com.alvilin.bpd.model.bpmn.BpmnObject;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDFlow;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.runtime.engine.BPDCaughtException;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.core.ExceptionHandler;
import com.alvilin.core.AlraNoDecoratingException;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.ExceptionMapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Utility class with static methods which contain common functionality used by
 * the BPD runtime but which does not belong in some other class.
 */
public class BPDEngineUtils {

	private static final Logger log = Logger.getLogger(BPDEngineUtils.class);


	/**
	 * Creates and returns a List of BpmnObjectId objects, one for each of the BpmnObject objects in the given collection.
	 * If the given collection is null, this method returns null.
	 */
	public static List toBpmnObjectIdList(Collection bpmnObjects) {
		if (bpmnObjects == null) {
			return null;
		}
		// The result keeps the order in which the collection iterates.
		List result = new ArrayList(bpmnObjects.size());
		Iterator iter = bpmnObjects.iterator();
		while (iter.hasNext()) {
			BpmnObject current = (BpmnObject) iter.next();
			result.add(current.getBpmnId());
		}
		return result;
	}


	/**
	 * Creates a description of a "list" of BPD flow objets and BPD flows.
	 * A "list" of BPD flow objects and BPD flows is a list of BpmnObjectId objects where
	 * each BpmnObjectId is either for a BPDFlowObject or for a BPDFlow.
	 * Returns null if the given collection is null.
	 */
	public static String describeFlowObjectsAndFlows(BPDBusinessProcessDiagram diagram, Collection flowObjectsAndFlows) {
		if (flowObjectsAndFlows == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		Iterator iter = flowObjectsAndFlows.iterator();
		boolean isFirst = true;
		while (iter.hasNext()) {
			if (isFirst) {
				isFirst = false;
			}
			else  {
				buf.append(", ");
			}
			BpmnObjectId objectId = (BpmnObjectId) iter.next();
			// Ids that match no flow object or flow in the diagram are written as the bare id.
			BpmnObject object = diagram.findFlowObjectOrFlowWithId(objectId);
			if (object instanceof BPDFlowObject) {
				buf.append("[" + objectId.toString() + "/flowObject:" + ((BPDFlowObject) object).getName() + "]");
			}
			else if (object instanceof BPDFlow) {
				// Assumes a flow always has both a source and a target.
				buf.append("[" + objectId.toString() + "/flow:" + ((BPDFlow) object).getSource().getName() + " -> " + ((BPDFlow) object).getTarget().getName() + "]");
			}
			else {
				buf.append(objectId.toString());
			}
		}
		return buf.toString();
	}


	/**
	 * Creates a Map with the BPMN id's of the BpmnObjects in the given collection as its keys and with
	 * the BpmnObjects as its values.  Returns a zero-sized Map if the specified collection is null.
	 */
	public static Map createMapWithBpmnIdToBpmnObjects(Collection bpmnObjects) {
		// Duplicate ids keep the last object seen.
		Map result = new HashMap();
		if (bpmnObjects != null) {
			Iterator tempIter = bpmnObjects.iterator();
			while (tempIter.hasNext()) {
				BpmnObject current = (BpmnObject) tempIter.next();
				result.put(current.getBpmnId(), current);
			}
		}
		return result;
	}
	
	
	/**
	 * Attempts to deliver the specified exception to one of the given nodes which corresponds to an exception event.
	 * If such an event action can be found, then the exception data is set on the node's parent and the event
	 * is executed, and true is returned.  If no such event can be found, this method does nothing and returns false.
	 * <p>
	 * If the specified exception is a BPDCaughtException, its exception data is delivered; otherwise the lowest
	 * throwable in its cause chain is converted to XML and delivered.
	 */
	public static boolean tryToDeliverExceptionToEvent(BPDExecutionContext executionContext, List nodes, Throwable t) throws AlraNoException {
		if (log.isDebugEnabled()) { log.debug("tryToDeliverExceptionToEvent(" + executionContext + ", " + nodes + ", " + t + ")"); }
		// Nodes are tried in list order; the first exception event action found anywhere wins and
		// the loop stops.
		for (int i = 0; i < nodes.size(); i++) {
			BPDExecutionTreeNode child = (BPDExecutionTreeNode) nodes.get(i);
			// Nodes that have no flow object cannot host an event.
			if (child.getFlowObject() == null) {
				continue;	// skip nodes without a flow object
			}
			if (log.isDebugEnabled()) { log.debug("tryToDeliverExceptionToEvent(...) testing child " + i); }
			BPDFlowComponentModel model = child.getFlowObject().getComponent();
			if (model instanceof BPDEventImpl) {
				if (log.isDebugEnabled()) { log.debug("tryToDeliverExceptionToEvent(...) child " + i + " is an event. checking actions"); }
				List actions = ((BPDEventImpl) model).getEventActions();
				for (int j = 0; j < actions.size(); j++) {
					BPDEventActionImpl action = (BPDEventActionImpl) actions.get(j);
					if (log.isDebugEnabled()) { log.debug("tryToDeliverExceptionToEvent(...) action " + j + " has implementation " + action.getImplementation()); }
					if (action.getImplementation() instanceof BPDExceptionEventActionImpl) {
						// store the exception data on the parent node, then fire the exception event
						if (t instanceof BPDCaughtException) {
							child.getParent().setExceptionData(((BPDCaughtException) t).getExceptionData());
						}
						else {
							// For a non-caught exception, only the innermost cause is serialised;
							// the outer wrappers are dropped.
							child.getParent().setExceptionData(ExceptionMapper.toXML(ExceptionHandler.findLowestThrowable(t)));
						}
						WorkResult eventWorkResult = child.doWork(new ExceptionEventWorkerData());
						eventWorkResult.execute(executionContext, child);
						return true;
					}
				}
			}
			else {
				if (log.isDebugEnabled()) { log.debug("tryToDeliverExceptionToEvent(...) child " + i + " is not an event"); }
			}
		}
		if (log.isDebugEnabled()) { log.debug("tryToDeliverExceptionToEvent(...) returning false"); }
		return false;
	}


	/**
	 * Returns the error message for the throwable.
	 * If the message is longer than the specified character length, it is truncated and "..." is appended.  If the specified
	 * Throwable has a null message, then the fully qualified name of its class is returned.
	 */
	public static String getErrorMessage(Throwable throwable, int maxChars) {
		String errorMessage;
		if (throwable instanceof AlraNoDecoratingException) {
			// Decorating exceptions get the limit passed to them; the result is still checked
			// against the limit below.
			errorMessage = ((AlraNoDecoratingException) throwable).getMessage(maxChars);
		} else {
			errorMessage = throwable.getMessage();
		}
		if (errorMessage == null) {
			errorMessage = throwable.getClass().getName();
		}
		// The cut keeps maxChars-4 characters plus "...", so the result is maxChars-1 long: with
		// maxChars 20 it is 16 characters plus "...", 19 in all. maxChars below 4 makes substring
		// throw.
		if (errorMessage.length() > maxChars) {
			errorMessage = errorMessage.substring(0, maxChars - 4) + "...";
		}
		return errorMessage;
	}


	/**
	 * Returns a throwable's stack trace.
	 * If the stack trace is longer than the specified character length,
	 * it is truncated and "..." is appended.
	 */
	public static String getErrorStackTrace(Throwable throwable, int maxChars) throws IOException{
		// 256 is only the initial buffer size; the writer grows as needed.
		StringWriter writer = new StringWriter(256);
		throwable.printStackTrace(new PrintWriter(writer));
		String stackTrace = writer.toString();
		writer.close();
		// Same truncation rule as getErrorMessage: with maxChars 100 the result is 96 characters
		// plus "...".
		if (stackTrace != null && stackTrace.length() > maxChars) {
			stackTrace = stackTrace.substring(0, maxChars - 4) + "...";
		}
		return stackTrace;
	}


}
