/*
 * Immutable pair of a functional task id and a collection of timing interval ids, to match timing
 * interval values. The collection reference given to the constructor is kept as is, so later
 * changes by the caller show through getTimingIntervalIds and toString; neither argument is
 * checked for null.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.ejb.persistence.Filter;

import java.util.Collection;

/** A filter matching timing interval values of one functional task for some timing intervals */
public class FindByFunctionalTaskIdTimingIntervalId implements Filter
{
    private static final long serialVersionUID = 1L;

    private final ID<POType.Perf.Task> functionalTaskId;
    private final Collection<ID<POType.Perf.TimingInterval>> timingIntervalIds;

    public FindByFunctionalTaskIdTimingIntervalId(ID<POType.Perf.Task> functionalTaskId, Collection<ID<POType.Perf.TimingInterval>> timingIntervalIds)
    {
        this.functionalTaskId = functionalTaskId;
        this.timingIntervalIds = timingIntervalIds;
    }

    public ID<POType.Perf.Task> getFunctionalTaskId()
    {
        return functionalTaskId;
    }

    public Collection<ID<POType.Perf.TimingInterval>> getTimingIntervalIds()
    {
        return timingIntervalIds;
    }

    public String toString()
    {
        return getClass().getName() + "(" + "functionalTaskId=" + functionalTaskId + ", " + "timingIntervalIds=" + timingIntervalIds + ")";
    }
}
