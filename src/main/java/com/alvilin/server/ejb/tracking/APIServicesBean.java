/*
 * Exposes the tracking API as a session bean: each public method forwards its arguments unchanged
 * to the same-named method of APIServicesCore and returns that method's result. Every method opens
 * a timing period on CommonServerInstrumentations.ejbCall, labeled with the core method's name. It
 * then wraps the forwarding call in an anonymous EjbServerUtils.EjbCallExecutor and runs it
 * through handleEjbCall, which passes it to EjbServerUtils along with this class's logger and
 * session context. The core is fetched from the Registry on every call, keyed by the
 * APIServicesCore class and the APIServicesDelegate interface. Each period is ended in a finally
 * block, so it closes whether the call returns or throws.
 */
package com.alvilin.server.ejb.tracking;

import com.alvilin.api.tracking.LoadResult;
import com.alvilin.api.tracking.data.TrackingData;
import com.alvilin.api.tracking.definition.TrackingDefinition;
import com.alvilin.client.delegate.APIServicesDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.LoadTrace;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.core.DataTransferErrors;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class APIServicesBean implements SessionBean {
    /**
     * A single static logger, shared by all instances and passed to EjbServerUtils on every
     * wrapped call.
     */
    protected static final Category logger = Category.getInstance(APIServicesBean.class.getName());
    /**
     * Stays null until setSessionContext is called; handleEjbCall passes along whatever value this
     * field holds at that moment.
     */
    protected SessionContext sessionContext = null;
    
    public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
        this.sessionContext = sessionContext;
    }
    /**
     * The lifecycle callbacks are empty because the bean's only instance state is the session
     * context.
     */
    public void ejbCreate() throws CreateException {}
    public void ejbRemove() throws EJBException {}
    public void ejbActivate() throws EJBException, RemoteException {}
    public void ejbPassivate() throws EJBException, RemoteException {}
    /**
     * Utility method which is used by other methods to do generic error handling.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
        // Every business method runs its executor through this one point, so a change here affects
        // all of them at once.
        return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
    }
        
/**
 * The parameter is final so that the anonymous executor can capture it.
 */
public LoadResult loadTrackingData(final TrackingData data) throws RemoteException, AlraNoException  {
      	 // The int handle returned here must be handed back to end in the finally block; the label
      	 // string groups the timings for this method.
      	 int _period = CommonServerInstrumentations.ejbCall.begin("APIServicesCore.loadTrackingData");
      	 try {
        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<LoadResult>() {
            public LoadResult execute() throws Exception {
                // The core is looked up on each invocation rather than cached in a field, so the
                // bean keeps no reference to it.
                return (Registry.getInstance().getEjbCore(
                    APIServicesCore.class, APIServicesDelegate.class))
                    .loadTrackingData(data);
            }
        });
    }
    finally {
      	 // Runs even when handleEjbCall throws, so every period that was begun is also ended.
      	 CommonServerInstrumentations.ejbCall.end(_period);
    }
}

public LoadResult loadTrackingDefinition(final TrackingDefinition definition) throws RemoteException, AlraNoException  {
      	 int _period = CommonServerInstrumentations.ejbCall.begin("APIServicesCore.loadTrackingDefinition");
      	 try {
        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<LoadResult>() {
            public LoadResult execute() throws Exception {
                return (Registry.getInstance().getEjbCore(
                    APIServicesCore.class, APIServicesDelegate.class))
                    .loadTrackingDefinition(definition);
            }
        });
    }
    finally {
      	 CommonServerInstrumentations.ejbCall.end(_period);
    }
}

/**
 * Both getLoadStatus overloads use the same label, so timings for lookup by synchronization id and
 * by LoadTrace ID are recorded under one name.
 */
public LoadTrace getLoadStatus(final String synchronizationId) throws RemoteException, AlraNoException  {
      	 int _period = CommonServerInstrumentations.ejbCall.begin("APIServicesCore.getLoadStatus");
      	 try {
        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<LoadTrace>() {
            public LoadTrace execute() throws Exception {
                return (Registry.getInstance().getEjbCore(
                    APIServicesCore.class, APIServicesDelegate.class))
                    .getLoadStatus(synchronizationId);
            }
        });
    }
    finally {
      	 CommonServerInstrumentations.ejbCall.end(_period);
    }
}

/**
 * Takes a typed LoadTrace ID instead of a synchronization id string; only the argument passed to
 * the core differs.
 */
public LoadTrace getLoadStatus(final ID<POType.Perf.LoadTrace> loadTraceId) throws RemoteException, AlraNoException  {
      	 int _period = CommonServerInstrumentations.ejbCall.begin("APIServicesCore.getLoadStatus");
      	 try {
        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<LoadTrace>() {
            public LoadTrace execute() throws Exception {
                return (Registry.getInstance().getEjbCore(
                    APIServicesCore.class, APIServicesDelegate.class))
                    .getLoadStatus(loadTraceId);
            }
        });
    }
    finally {
      	 CommonServerInstrumentations.ejbCall.end(_period);
    }
}

/**
 * The executor yields an Integer, which is unboxed to int on return; if handleEjbCall returned
 * null, that unboxing would throw NullPointerException.
 */
public int getMaxColumnsForType(final String type) throws RemoteException, AlraNoException  {
      	 int _period = CommonServerInstrumentations.ejbCall.begin("APIServicesCore.getMaxColumnsForType");
      	 try {
        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
            public Integer execute() throws Exception {
                return (Registry.getInstance().getEjbCore(
                    APIServicesCore.class, APIServicesDelegate.class))
                    .getMaxColumnsForType(type);
            }
        });
    }
    finally {
      	 CommonServerInstrumentations.ejbCall.end(_period);
    }
}

/**
 * Returns the raw Set exactly as the core produced it; this layer neither copies nor filters it.
 */
public Set getDatabaseReservedWords() throws RemoteException, AlraNoException  {
      	 int _period = CommonServerInstrumentations.ejbCall.begin("APIServicesCore.getDatabaseReservedWords");
      	 try {
        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Set>() {
            public Set execute() throws Exception {
                return (Registry.getInstance().getEjbCore(
                    APIServicesCore.class, APIServicesDelegate.class))
                    .getDatabaseReservedWords();
            }
        });
    }
    finally {
      	 CommonServerInstrumentations.ejbCall.end(_period);
    }
}

/**
 * fromRow and toRow are forwarded exactly as given, so any meaning or range checks for them live
 * in the core.
 */
public DataTransferErrors getDataTransferErrors(final int fromRow, final int toRow) throws RemoteException, AlraNoException  {
      	 int _period = CommonServerInstrumentations.ejbCall.begin("APIServicesCore.getDataTransferErrors");
      	 try {
        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<DataTransferErrors>() {
            public DataTransferErrors execute() throws Exception {
                return (Registry.getInstance().getEjbCore(
                    APIServicesCore.class, APIServicesDelegate.class))
                    .getDataTransferErrors(fromRow, toRow);
            }
        });
    }
    finally {
      	 CommonServerInstrumentations.ejbCall.end(_period);
    }
}

/**
 * errorIds is a raw List passed through unchanged; the int result is the core's Integer, unboxed.
 */
public int scheduleErrorsForReprocessing(final List errorIds) throws RemoteException, AlraNoException  {
      	 int _period = CommonServerInstrumentations.ejbCall.begin("APIServicesCore.scheduleErrorsForReprocessing");
      	 try {
        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
            public Integer execute() throws Exception {
                return (Registry.getInstance().getEjbCore(
                    APIServicesCore.class, APIServicesDelegate.class))
                    .scheduleErrorsForReprocessing(errorIds);
            }
        });
    }
    finally {
      	 CommonServerInstrumentations.ejbCall.end(_period);
    }
}

/**
 * Takes no arguments and, like the list-based variant, returns the core's Integer unboxed to int.
 */
public int scheduleAllErrorsForReprocessing() throws RemoteException, AlraNoException  {
      	 int _period = CommonServerInstrumentations.ejbCall.begin("APIServicesCore.scheduleAllErrorsForReprocessing");
      	 try {
        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
            public Integer execute() throws Exception {
                return (Registry.getInstance().getEjbCore(
                    APIServicesCore.class, APIServicesDelegate.class))
                    .scheduleAllErrorsForReprocessing();
            }
        });
    }
    finally {
      	 CommonServerInstrumentations.ejbCall.end(_period);
    }
}

/**
 * Mirrors scheduleErrorsForReprocessing: the same raw List of ids goes to the core's deleteErrors
 * instead.
 */
public int deleteErrors(final List errorIds) throws RemoteException, AlraNoException  {
      	 int _period = CommonServerInstrumentations.ejbCall.begin("APIServicesCore.deleteErrors");
      	 try {
        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
            public Integer execute() throws Exception {
                return (Registry.getInstance().getEjbCore(
                    APIServicesCore.class, APIServicesDelegate.class))
                    .deleteErrors(errorIds);
            }
        });
    }
    finally {
      	 CommonServerInstrumentations.ejbCall.end(_period);
    }
}

public int deleteAllErrors() throws RemoteException, AlraNoException  {
      	 int _period = CommonServerInstrumentations.ejbCall.begin("APIServicesCore.deleteAllErrors");
      	 try {
        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
            public Integer execute() throws Exception {
                return (Registry.getInstance().getEjbCore(
                    APIServicesCore.class, APIServicesDelegate.class))
                    .deleteAllErrors();
            }
        });
    }
    finally {
      	 CommonServerInstrumentations.ejbCall.end(_period);
    }
}

/**
 * The Boolean from the executor is unboxed to boolean on return.
 */
public boolean areRepresentationActionsPending() throws RemoteException, AlraNoException  {
      	 int _period = CommonServerInstrumentations.ejbCall.begin("APIServicesCore.areRepresentationActionsPending");
      	 try {
        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
            public Boolean execute() throws Exception {
                return (Registry.getInstance().getEjbCore(
                    APIServicesCore.class, APIServicesDelegate.class))
                    .areRepresentationActionsPending();
            }
        });
    }
    finally {
      	 CommonServerInstrumentations.ejbCall.end(_period);
    }
}

/**
 * The system ID and the collection are both raw types and reach loadTasksByEuid unchanged; the
 * resulting Map is returned as is.
 */
public Map loadTasksByEuid(final ID systemId, final Collection taskEuidsCollection) throws RemoteException, AlraNoException  {
      	 int _period = CommonServerInstrumentations.ejbCall.begin("APIServicesCore.loadTasksByEuid");
      	 try {
        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Map>() {
            public Map execute() throws Exception {
                return (Registry.getInstance().getEjbCore(
                    APIServicesCore.class, APIServicesDelegate.class))
                    .loadTasksByEuid(systemId, taskEuidsCollection);
            }
        });
    }
    finally {
      	 CommonServerInstrumentations.ejbCall.end(_period);
    }
}

/**
 * The void methods use an executor of Void and ignore what handleEjbCall returns.
 */
public void saveUserMappings(final Set userMappings, final ID systemId) throws RemoteException, AlraNoException  {
      	 int _period = CommonServerInstrumentations.ejbCall.begin("APIServicesCore.saveUserMappings");
      	 try {
        handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
            public Void execute() throws Exception {
                    (Registry.getInstance().getEjbCore(
                    APIServicesCore.class, APIServicesDelegate.class))
                    .saveUserMappings(userMappings, systemId);
                // Void has no instances, so null is the only value execute can return.
                return null;
            }
        });
    }
    finally {
      	 CommonServerInstrumentations.ejbCall.end(_period);
    }
}

/**
 * archiveSnapshot and restoreSnapshot take the same typed Snapshot ID and differ only in the core
 * method they call and in their timing label.
 */
public void archiveSnapshot(final ID<POType.Perf.Snapshot> snapshotId) throws RemoteException, AlraNoException  {
      	 int _period = CommonServerInstrumentations.ejbCall.begin("APIServicesCore.archiveSnapshot");
      	 try {
        handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
            public Void execute() throws Exception {
                    (Registry.getInstance().getEjbCore(
                    APIServicesCore.class, APIServicesDelegate.class))
                    .archiveSnapshot(snapshotId);
                return null;
            }
        });
    }
    finally {
      	 // Closes the archiveSnapshot period even when the core call throws.
      	 CommonServerInstrumentations.ejbCall.end(_period);
    }
}

public void restoreSnapshot(final ID<POType.Perf.Snapshot> snapshotId) throws RemoteException, AlraNoException  {
      	 int _period = CommonServerInstrumentations.ejbCall.begin("APIServicesCore.restoreSnapshot");
      	 try {
        handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
            public Void execute() throws Exception {
                    (Registry.getInstance().getEjbCore(
                    APIServicesCore.class, APIServicesDelegate.class))
                    .restoreSnapshot(snapshotId);
                return null;
            }
        });
    }
    finally {
      	 // Closes the restoreSnapshot period on every path, including exceptions.
      	 CommonServerInstrumentations.ejbCall.end(_period);
    }
}

}
