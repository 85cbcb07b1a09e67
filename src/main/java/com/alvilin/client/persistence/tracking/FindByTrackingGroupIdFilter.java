/*
 * Carries a single tracking group id as a query filter; it is fixed at construction and read back
 * through getTrackingGroupId and toString.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.ejb.persistence.Filter;

/** A filter matching records of one tracking group */
public class FindByTrackingGroupIdFilter implements Filter
{
    private static final long serialVersionUID = 1L;

    private final ID<POType.Perf.TrackingGroup> trackingGroupId;

    /**
     * The id is stored unchecked, so a null is accepted and shows as null in toString.
     */
    public FindByTrackingGroupIdFilter(ID<POType.Perf.TrackingGroup> trackingGroupId)
    {
        this.trackingGroupId = trackingGroupId;
    }

    public ID<POType.Perf.TrackingGroup> getTrackingGroupId()
    {
        return trackingGroupId;
    }

    public String toString()
    {
        return getClass().getName() + "(" + "trackingGroupId=" + trackingGroupId + ")";
    }
}
