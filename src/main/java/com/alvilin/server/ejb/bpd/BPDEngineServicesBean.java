/*
 * Exposes the BPD engine operations as an EJB session bean by forwarding each call to a core
 * object that the Registry supplies. Every business method follows the same steps: it opens a
 * timing period on CommonServerInstrumentations.ejbCall, wraps the forwarded call in an anonymous
 * EjbCallExecutor, runs that executor through handleEjbCall and closes the period in a finally
 * block. The only state is the shared logger and the SessionContext set by the container, and both
 * go to EjbServerUtils.handleEjbCall on every call. Arguments and results pass through unchanged.
 */
package com.alvilin.server.ejb.bpd;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchFilter;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchResult;
import com.alvilin.client.delegate.BPDEngineServicesDelegate;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.server.ejb.EjbServerUtils.EjbCallExecutor;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;
import org.jdom.Element;

/**
 * The container calls setSessionContext before any business method, so handleEjbCall gets a
 * non-null context from then on.
 */
public class BPDEngineServicesBean implements SessionBean {
	/**
	 * Shared by all instances and handed to EjbServerUtils on every call.
	 */
	protected final static Category logger = Category.getInstance(BPDEngineServicesBean.class.getName());

	/**
	 * Remains null until the container calls setSessionContext, and is passed as-is to
	 * EjbServerUtils.handleEjbCall.
	 */
	protected SessionContext sessionContext = null;

	/**
	 * Stores the container's context for later use by handleEjbCall and does nothing else.
	 */
	public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
		this.sessionContext = sessionContext;
	}

	/**
	 * The bean needs no per-instance setup or teardown, so this method and the three lifecycle
	 * methods after it are empty.
	 */
	public void ejbCreate() throws CreateException {
		
	}

	public void ejbRemove() throws EJBException {
		
	}

	public void ejbActivate() throws EJBException, RemoteException {
		
	}

	public void ejbPassivate() throws EJBException, RemoteException {
		
	}
	
	/**
	 * Every business method below routes its work through this helper.
	 * EjbServerUtils.handleEjbCall can throw no checked exception other than AlraNoException,
	 * because this method declares only that one. Any other checked exception from an executor's
	 * execute() therefore has to be dealt with inside EjbServerUtils.
	 */
	protected <T> T handleEjbCall(EjbCallExecutor<T> executor) throws AlraNoException {
		return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
	}
	
	/**
	 * The simplest start: it passes only the versioning context and the BPD reference.
	 */
	public BPDInstanceId startBPD(final VersioningContext rootVersioningContext, final Reference<POType.BPD> bpdRef) throws RemoteException, AlraNoException {
		// All four startBPD overloads use this same label, so their timings are recorded together
		// and cannot be told apart by label.
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.startBPD");
		try {
			// The parameters are final because the anonymous executor captures them. Java requires
			// captured locals to be final here.
			return handleEjbCall(new EjbCallExecutor<BPDInstanceId>() {
				public BPDInstanceId execute() throws Exception {
					// The core is looked up through the Registry on each call rather than kept in
					// a field. Any change to what the Registry returns therefore takes effect on
					// the next call.
					return Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).startBPD(rootVersioningContext, bpdRef);
				}
			});
		} finally {
			// This sits in finally so the period is closed even when handleEjbCall throws. Without
			// it, a failed call would leave an open period behind.
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * Same as the two-argument start, but it also forwards the caller's initial input values map.
	 */
	public BPDInstanceId startBPD(final VersioningContext rootVersioningContext, final Reference<POType.BPD> bpdRef, final Map<String, Object> inputValues) throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.startBPD");
		try {
			return handleEjbCall(new EjbCallExecutor<BPDInstanceId>() {
				public BPDInstanceId execute() throws Exception {
					return Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).startBPD(rootVersioningContext, bpdRef, inputValues);
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * Adds a list of Document objects to the input values. Both are forwarded to the core without
	 * being checked or copied here.
	 */
	public BPDInstanceId startBPD(final VersioningContext rootVersioningContext, final Reference<POType.BPD> bpdRef, final Map<String, Object> inputValues, final List<Document> documents) throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.startBPD");
		try {
			return handleEjbCall(new EjbCallExecutor<BPDInstanceId>() {
				public BPDInstanceId execute() throws Exception {
					return Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).startBPD(rootVersioningContext, bpdRef, inputValues, documents);
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * Forwards the BpmnObjectId of the start event to use, in place of any input values.
	 */
	public BPDInstanceId startBPD(final VersioningContext rootVersioningContext, final Reference<POType.BPD> bpdRef, final BpmnObjectId startEventId) throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.startBPD");
		try {
			return handleEjbCall(new EjbCallExecutor<BPDInstanceId>() {
				public BPDInstanceId execute() throws Exception {
					return Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).startBPD(rootVersioningContext, bpdRef, startEventId);
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * Returns the core's collection of task ids for the instance without changing it.
	 */
	public Collection<BigDecimal> findActiveTasks(final BPDInstanceId bpdInstanceId) throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.findActiveTasks");
		try {
			return handleEjbCall(new EjbCallExecutor<Collection<BigDecimal>>() {
				public Collection<BigDecimal> execute() throws Exception {
					return Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).findActiveTasks(bpdInstanceId);
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * All eight arguments, including both timestamps and the userInitiated flag, are forwarded in
	 * the same order. Reordering either this signature or the call below would silently pass
	 * values to the wrong parameters.
	 */
	public void activityExecutionCompleted(final BPDToken token, final BigDecimal userId, final ID<POType.TWProcess> activityId, final Map<String, Object> outputParameters, final BigDecimal taskId, final boolean userInitiated, final Timestamp startTime, final Timestamp completionTime) throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.activityExecutionCompleted");
		try {
			// The return value of handleEjbCall is ignored here, because a Void executor can only
			// produce null.
			handleEjbCall(new EjbCallExecutor<Void>() {
				public Void execute() throws Exception {
					Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).activityExecutionCompleted(token, userId, activityId, outputParameters, taskId, userInitiated, startTime, completionTime);
					// Void has no instances, so null is the only value execute() can return.
					return null;
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * Forwards the failure details as a JDOM Element together with the timing and initiator
	 * values. Its shape mirrors activityExecutionCompleted, with the error element in place of the
	 * activity id, outputs and task id.
	 */
	public void activityExecutionException(final BPDToken token, final BigDecimal userId, final Element errorElement, final boolean userInitiated, final Timestamp startTime, final Timestamp completionTime) throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.activityExecutionException");
		try {
			handleEjbCall(new EjbCallExecutor<Void>() {
				public Void execute() throws Exception {
					Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).activityExecutionException(token, userId, errorElement, userInitiated, startTime, completionTime);
					return null;
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * Forwards an incoming message along with its UCA id, process context and parameter list.
	 * Nothing comes back to the caller.
	 */
	public void messageArrived(final ID<POType.UCA> ucaId, final VersioningContext processContext, final List<TWProcessParameter> processParameters, final Map<String, Object> messageData) throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.messageArrived");
		try {
			handleEjbCall(new EjbCallExecutor<Void>() {
				public Void execute() throws Exception {
					Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).messageArrived(ucaId, processContext, processParameters, messageData);
					return null;
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * maxRecords and startIndex reach the core exactly as given, so any paging limits or range
	 * checks belong to the core.
	 */
	public List<BPDInstanceSearchResult> findBPDInstances(final BPDInstanceSearchFilter filter, final int maxRecords, final int startIndex) throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.findBPDInstances");
		try {
			return handleEjbCall(new EjbCallExecutor<List<BPDInstanceSearchResult>>() {
				public List<BPDInstanceSearchResult> execute() throws Exception {
					return Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).findBPDInstances(filter, maxRecords, startIndex);
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * Returns the core's BPDInstanceDescriptor for the instance. That type is resolved from this
	 * package, since it is not imported.
	 */
	public BPDInstanceDescriptor describeBPDExecutionContext(final BPDInstanceId instanceId) throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.describeBPDExecutionContext");
		try {
			return handleEjbCall(new EjbCallExecutor<BPDInstanceDescriptor>() {
				public BPDInstanceDescriptor execute() throws Exception {
					return Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).describeBPDExecutionContext(instanceId);
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * The expression string and the treeNodeId are forwarded as given, and the core's String
	 * result is returned unchanged.
	 */
	public String evaluateExpression(final BPDInstanceId instanceId, final int treeNodeId, final String expression) throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.evaluateExpression");
		try {
			return handleEjbCall(new EjbCallExecutor<String>() {
				public String execute() throws Exception {
					return Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).evaluateExpression(instanceId, treeNodeId, expression);
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * Uses the same instanceId and treeNodeId pair as evaluateExpression, but it returns no
	 * result.
	 */
	public void fireAttachedTimer(final BPDInstanceId instanceId, final int treeNodeId) throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.fireAttachedTimer");
		try {
			handleEjbCall(new EjbCallExecutor<Void>() {
				public Void execute() throws Exception {
					Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).fireAttachedTimer(instanceId, treeNodeId);
					return null;
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * This method and the four instance-control methods after it have the same form: each takes
	 * one BPDInstanceId and forwards it to the core method of the same name.
	 */
	public void terminateInstance(final BPDInstanceId instanceId) throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.terminateInstance");
		try {
			handleEjbCall(new EjbCallExecutor<Void>() {
				public Void execute() throws Exception {
					Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).terminateInstance(instanceId);
					return null;
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * Forwards to the core's resumeFailedInstance, which is a separate operation from
	 * resumeInstance further below.
	 */
	public void resumeFailedInstance(final BPDInstanceId instanceId) throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.resumeFailedInstance");
		try {
			handleEjbCall(new EjbCallExecutor<Void>() {
				public Void execute() throws Exception {
					Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).resumeFailedInstance(instanceId);
					return null;
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * Forwards to the core's deleteInstance. It returns nothing, so the caller learns of a failure
	 * only through an exception.
	 */
	public void deleteInstance(final BPDInstanceId instanceId) throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.deleteInstance");
		try {
			handleEjbCall(new EjbCallExecutor<Void>() {
				public Void execute() throws Exception {
					Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).deleteInstance(instanceId);
					return null;
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * Forwards to the core's suspendInstance. Its companion resumeInstance follows below.
	 */
	public void suspendInstance(final BPDInstanceId instanceId) throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.suspendInstance");
		try {
			handleEjbCall(new EjbCallExecutor<Void>() {
				public Void execute() throws Exception {
					Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).suspendInstance(instanceId);
					return null;
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * Forwards to the core's resumeInstance, which is distinct from resumeFailedInstance above.
	 */
	public void resumeInstance(final BPDInstanceId instanceId) throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.resumeInstance");
		try {
			handleEjbCall(new EjbCallExecutor<Void>() {
				public Void execute() throws Exception {
					Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).resumeInstance(instanceId);
					return null;
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * Takes no arguments and returns the core's map of snapshot ids to Long counts without
	 * changing it.
	 */
	public Map<ID<POType.Snapshot>, Long> getRunningInstanceCounts() throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.getRunningInstanceCounts");
		try {
			return handleEjbCall(new EjbCallExecutor<Map<ID<POType.Snapshot>, Long>>() {
				public Map<ID<POType.Snapshot>, Long> execute() throws Exception {
					return Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).getRunningInstanceCounts();
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	/**
	 * Takes no arguments and forwards to the core method of the same name. It is timed and wrapped
	 * in the same way as every other call.
	 */
	public void deleteAllInstancesForTestingOnly() throws RemoteException, AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("BPDEngineServicesCore.deleteAllInstancesForTestingOnly");
		try {
			handleEjbCall(new EjbCallExecutor<Void>() {
				public Void execute() throws Exception {
					Registry.getInstance().<BPDEngineServicesCore, BPDEngineServicesDelegate>getEjbCore(BPDEngineServicesCore.class, BPDEngineServicesDelegate.class).deleteAllInstancesForTestingOnly();
					return null;
				}
			});
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}
}
