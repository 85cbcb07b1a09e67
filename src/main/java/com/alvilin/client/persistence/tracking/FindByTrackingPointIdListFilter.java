/*
 * Carries a collection of tracking point ids as a query filter; it is set once at construction and
 * read back through getTrackingPointIds and toString.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.ejb.persistence.Filter;

import java.util.Collection;

/** A filter matching timing intervals bound to any of some tracking points */
public class FindByTrackingPointIdListFilter implements Filter
{
    private static final long serialVersionUID = 1L;

    private final Collection<ID<POType.Perf.TrackingPoint>> trackingPointIds;

    /**
     * Keeps the caller's collection itself, not a copy, so ids added or removed afterwards change
     * what getTrackingPointIds returns.
     */
    public FindByTrackingPointIdListFilter(Collection<ID<POType.Perf.TrackingPoint>> trackingPointIds)
    {
        this.trackingPointIds = trackingPointIds;
    }

    public Collection<ID<POType.Perf.TrackingPoint>> getTrackingPointIds()
    {
        return trackingPointIds;
    }

    public String toString()
    {
        return getClass().getName() + "(" + "trackingPointIds=" + trackingPointIds + ")";
    }
}
