/*
 * Declares the operations callers use for the tracking load service: loading tracking data and
 * definitions, reading load status, inspecting, reprocessing and deleting data transfer errors,
 * task lookup by euid, saving user mappings, and archiving or restoring snapshots. Every method
 * except none may throw AlraNoException, so callers handle one checked type whatever path reaches
 * the implementation. APIServicesDelegateFactory obtains instances by asking the Registry for a
 * bean of this interface, and APIServicesDelegateDefault forwards each call unchanged.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.tracking.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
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
 * Client-side face of the APIServices service; APIServicesCore is its in-process implementation.
 */
public interface APIServicesDelegate extends AbstractDelegate
{
    LoadResult loadTrackingData(TrackingData data) throws AlraNoException;

    LoadResult loadTrackingDefinition(TrackingDefinition definition) throws AlraNoException;

    LoadTrace getLoadStatus(String synchronizationId) throws AlraNoException;

    /**
     * Overload chosen by static argument type: a String selects the synchronization-id lookup, a
     * typed LoadTrace id selects this one.
     */
    LoadTrace getLoadStatus(ID<POType.Perf.LoadTrace> loadTraceId) throws AlraNoException;

    int getMaxColumnsForType(String type) throws AlraNoException;

    Set getDatabaseReservedWords() throws AlraNoException;

    DataTransferErrors getDataTransferErrors(final int fromRow, final int toRow) throws AlraNoException;

    int scheduleErrorsForReprocessing(List errorIds) throws AlraNoException;

    int scheduleAllErrorsForReprocessing() throws AlraNoException;

    int deleteErrors(List errorIds) throws AlraNoException;

    int deleteAllErrors() throws AlraNoException;

    boolean areRepresentationActionsPending() throws AlraNoException;

    /**
     * Raw ID, Collection and Map: the signature fixes no element types, so callers and
     * implementation must agree on what the euids and map entries are.
     */
    Map loadTasksByEuid(ID systemId, Collection taskEuidsCollection) throws AlraNoException;

    void saveUserMappings(Set userMappings, ID systemId) throws AlraNoException;

    void archiveSnapshot(ID<POType.Perf.Snapshot> snapshotId) throws AlraNoException;

    void restoreSnapshot(ID<POType.Perf.Snapshot> snapshotId) throws AlraNoException;

}
