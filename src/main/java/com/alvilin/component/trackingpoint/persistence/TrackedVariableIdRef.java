/*
 * Interface for objects that hold a reference to a tracked variable, typed by its persistent
 * object type.
 */
package com.alvilin.component.trackingpoint.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

public interface TrackedVariableIdRef {
    public ID<POType.TrackedVariable> getTrackedVariableId();
    public void setTrackedVariableId( ID<POType.TrackedVariable> trackedVariableId);
}
