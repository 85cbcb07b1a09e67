/*
 * Carries the result of a versioned save: the snapshot-created event, and a map of updates for
 * each saved object keyed by its ID, both fixed at construction.
 */
package com.alvilin.client.persistence.common.versioning;

import com.alvilin.client.event.DetailedSnapshotCreatedEvent;
import com.alvilin.client.persistence.common.ID;

import java.io.Serializable;
import java.util.Map;

public class VersionedSaveResult implements Serializable
{
    private final DetailedSnapshotCreatedEvent snapshotCreatedEvent;
    private final Map<ID,Map>                  updatesById;
    
    public VersionedSaveResult(DetailedSnapshotCreatedEvent snapshotCreatedEvent, Map<ID,Map> updatesById)
    {
        this.snapshotCreatedEvent = snapshotCreatedEvent;
        this.updatesById = updatesById;
    }
    
    public DetailedSnapshotCreatedEvent getSnapshotCreatedEvent()
    {
        return snapshotCreatedEvent;
    }
    
    /**
     * Returns null when no updates were recorded for the given ID.
     */
    public Map getUpdates(ID id)
    {
        return updatesById.get(id);
    }
}
