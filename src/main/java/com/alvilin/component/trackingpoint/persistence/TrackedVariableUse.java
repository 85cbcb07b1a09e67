package com.alvilin.component.trackingpoint.persistence;

import com.alvilin.component.trackingpoint.persistence.autogen.TrackedVariableUseAutoGen;

public class TrackedVariableUse extends TrackedVariableUseAutoGen implements TrackedVariableIdRef {
    public static final String TAG_TRACKED_VARIABLE_EXTERNAL_ID = "trackedVariableExternalId";
    /** Creates a new instance of TrackedVariableUse
     */
    public TrackedVariableUse () {
    }

    public TrackedVariableUse (TrackingPoint parent) {
        super(parent);
    }

    /**
     * Removing a use also marks the owning tracking point with record state 3, so the parent is
     * treated as modified and saved with the change.
     */
    public void remove() {
        super.remove();
        // mark the owning tracking point as modified
        getParent().setRecordState(3);
    }
}
