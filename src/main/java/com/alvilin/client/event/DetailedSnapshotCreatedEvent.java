/*
 * Snapshot creation event that adds a read-only map of per-item details keyed by ID, a flag
 * telling whether dependencies changed, and an action type that starts as Unknown and may be set
 * after construction.
 */
package com.alvilin.client.event;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.util.Collections;
import java.util.Map;

/**
 * Snapshot creation event carrying details about the affected items.
 */
public class DetailedSnapshotCreatedEvent extends SnapshotCreatedEvent {

    public enum ActionType {
        Unknown,
        LibrarySave,
        LibraryRename
    }

    private Map<ID, ItemInfo> itemInfo;
    private boolean dependenciesChanged;

    private ActionType actionType = ActionType.Unknown;

    public DetailedSnapshotCreatedEvent(ID<POType.Branch> branchId, ID<POType.Snapshot> snapshotId, EventSequence sequence,
                                        Map<ID, ItemInfo> itemInfo, boolean dependenciesChanged) {
        super(branchId, snapshotId, sequence);
        // Wrapped as a read-only view, so callers cannot modify it through the getter, though
        // later changes to the passed map still show through.
        this.itemInfo = Collections.unmodifiableMap(itemInfo);
        this.dependenciesChanged = dependenciesChanged;
    }

    public Map<ID, ItemInfo> getItemInfo() {
        return itemInfo;
    }

    /**
     * Returns null for an ID with no entry.
     */
    public ItemInfo getItemInfo(ID id) {
        return itemInfo.get(id);
    }

    public boolean areDependenciesChanged() {
        return dependenciesChanged;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }
}
