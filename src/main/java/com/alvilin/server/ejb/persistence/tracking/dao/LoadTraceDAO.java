/*
 * Data access object for load traces. Its one addition to the generated base is a lookup by
 * synchronization id; every other filter goes to the inherited handling.
 */
package com.alvilin.server.ejb.persistence.tracking.dao;

import com.alvilin.client.persistence.tracking.FindBySynchronizationIdFilter;
import com.alvilin.client.persistence.tracking.LoadTrace;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.tracking.dao.autogen.LoadTraceDAOAutoGen;

import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class LoadTraceDAO extends LoadTraceDAOAutoGen
{
    public LoadTraceDAO() {}

    public LoadTraceDAO(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    /**
     * A synchronization-id filter becomes a single equality match of its id against the
     * SYNCHRONIZATION_EUID column. Any other filter, null included, falls through to the base
     * findByFilter.
     */
    public List<LoadTrace> findByFilter(Filter filter) throws AlraNoException
    {
        if (filter instanceof FindBySynchronizationIdFilter)
            return find(Collections.singletonMap("SYNCHRONIZATION_EUID",
                                                 ((FindBySynchronizationIdFilter) filter).getSynchronizationId()));
        else
            return super.findByFilter(filter);
    }

}
