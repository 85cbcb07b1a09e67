/*
 * Filter holding one task id. ExternalTaskDataFactory passes it to psDelegate for both findByTask
 * and removeByTask, and the constructor only hands the id to AbstractFindByIdFilter.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.ejb.persistence.AbstractFindByIdFilter;

/** A filter matching records by task id */
public class FindByTaskFilter extends AbstractFindByIdFilter<ID<POType.Task>>
{
    public FindByTaskFilter(ID<POType.Task> id)
    {
        super(id);
    }
}
