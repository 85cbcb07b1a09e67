/*
 * Immutable holder of the one functional task id that a persistence filter matches records
 * against. The id is not checked for null, and toString shows the class name with the id.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.ejb.persistence.Filter;

/** A filter matching records of one functional task */
public class FindByFunctionalTaskIdFilter implements Filter
{
    private static final long serialVersionUID = 1L;

    private final ID<POType.Perf.Task> functionalTaskId;

    public FindByFunctionalTaskIdFilter(ID<POType.Perf.Task> functionalTaskId)
    {
        this.functionalTaskId = functionalTaskId;
    }

    public ID<POType.Perf.Task> getFunctionalTaskId()
    {
        return functionalTaskId;
    }

    public String toString()
    {
        return getClass().getName() + "(" + "functionalTaskId=" + functionalTaskId + ")";
    }
}
