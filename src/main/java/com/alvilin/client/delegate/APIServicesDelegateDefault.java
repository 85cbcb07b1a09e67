/*
 * Forwards each APIServicesDelegate call unchanged to the core object the Registry returns under
 * the name APIServicesCore, typed as the same interface. getCore runs afresh inside every method,
 * so this class keeps no state and uses whatever object the Registry holds at call time.
 * Arguments, results and exceptions pass through with no wrapping added here, so an
 * AlraNoException from the core reaches the caller as thrown.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.tracking.*;
import com.alvilin.core.Registry;
import com.alvilin.api.tracking.LoadResult;
import com.alvilin.api.tracking.data.TrackingData;
import com.alvilin.api.tracking.definition.TrackingDefinition;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.LoadTrace;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.DataTransferErrors;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Calls APIServicesCore in-process through the Registry; this service has no remote bean, so every
 * caller, inside or outside the core, reaches the same core object.
 */
public class APIServicesDelegateDefault implements APIServicesDelegate
{
    /**
     * Registry lookup key for the core; nothing checks it at construction, so a wrong name only
     * shows up when a method first calls getCore.
     */
    private static final String CORE_NAME = "APIServicesCore";

    public APIServicesDelegateDefault()
    {
    }

    /**
     * Protected, so a subclass can supply a different APIServicesDelegate and every forwarding
     * method below follows it without change.
     */
    protected APIServicesDelegate getCore()
    {
        return Registry.getInstance().getEjbCore(CORE_NAME, APIServicesDelegate.class);
    }

    public LoadResult loadTrackingData(TrackingData data) throws AlraNoException
    {
        return getCore().loadTrackingData(data);
    }

    public LoadResult loadTrackingDefinition(TrackingDefinition definition) throws AlraNoException
    {
        return getCore().loadTrackingDefinition(definition);
    }

    public LoadTrace getLoadStatus(String synchronizationId) throws AlraNoException
    {
        return getCore().getLoadStatus(synchronizationId);
    }

    /**
     * Same forwarding as the String overload; which of the two runs is decided at compile time by
     * the argument's declared type.
     */
    public LoadTrace getLoadStatus(ID<POType.Perf.LoadTrace> loadTraceId) throws AlraNoException
    {
        return getCore().getLoadStatus(loadTraceId);
    }

    public int getMaxColumnsForType(String type) throws AlraNoException
    {
        return getCore().getMaxColumnsForType(type);
    }

    public Set getDatabaseReservedWords() throws AlraNoException
    {
        return getCore().getDatabaseReservedWords();
    }

    public DataTransferErrors getDataTransferErrors(final int fromRow, final int toRow) throws AlraNoException
    {
        return getCore().getDataTransferErrors(fromRow, toRow);
    }

    public int scheduleErrorsForReprocessing(List errorIds) throws AlraNoException
    {
        return getCore().scheduleErrorsForReprocessing(errorIds);
    }

    public int scheduleAllErrorsForReprocessing() throws AlraNoException
    {
        return getCore().scheduleAllErrorsForReprocessing();
    }

    public int deleteErrors(List errorIds) throws AlraNoException
    {
        return getCore().deleteErrors(errorIds);
    }

    public int deleteAllErrors() throws AlraNoException
    {
        return getCore().deleteAllErrors();
    }

    public boolean areRepresentationActionsPending() throws AlraNoException
    {
        return getCore().areRepresentationActionsPending();
    }

    /**
     * The raw ID and Collection go to the core untouched and the raw Map comes back as the core
     * built it.
     */
    public Map loadTasksByEuid(ID systemId, Collection taskEuidsCollection) throws AlraNoException
    {
        return getCore().loadTasksByEuid(systemId, taskEuidsCollection);
    }

    public void saveUserMappings(Set userMappings, ID systemId) throws AlraNoException
    {
        getCore().saveUserMappings(userMappings, systemId);
    }

    /**
     * Void result: success is silent, and the only sign of failure is an exception from the core.
     */
    public void archiveSnapshot(ID<POType.Perf.Snapshot> snapshotId) throws AlraNoException
    {
        getCore().archiveSnapshot(snapshotId);
    }

    public void restoreSnapshot(ID<POType.Perf.Snapshot> snapshotId) throws AlraNoException
    {
        getCore().restoreSnapshot(snapshotId);
    }

}
