/*
 * Lets one filter type be answered by a query that matches a single column and sorts on
 * TIME_STAMP. Any other filter is handed unchanged to the parent class's findByFilter.
 */
package com.alvilin.server.ejb.persistence.tracking.dao;

import com.alvilin.client.persistence.tracking.FindByFunctionalTaskIdFilter;
import com.alvilin.client.persistence.tracking.TrackingPointValue;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.tracking.dao.autogen.TrackingPointValueDAOAutoGen;

import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TrackingPointValueDAO extends TrackingPointValueDAOAutoGen
{

    public TrackingPointValueDAO()
    {
    }
    
    public TrackingPointValueDAO(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    @Override
    public List<TrackingPointValue> findByFilter(Filter filter) throws AlraNoException
    {
        // Values for a functional task are returned ordered by their time stamp.
        if ((Object) filter instanceof FindByFunctionalTaskIdFilter)
        {
            // Casting through Object lets the test and the cast compile even when the compiler
            // cannot relate Filter to this filter class.
            FindByFunctionalTaskIdFilter theFilter = (FindByFunctionalTaskIdFilter) (Object) filter;
            // The one-entry map is the match condition, FUNCTIONAL_TASK_ID equal to the filter's
            // id. The one-entry list makes TIME_STAMP the only sort column.
            return this.findOrdered(
                Collections.singletonMap("FUNCTIONAL_TASK_ID", (Object) theFilter.getFunctionalTaskId()),
                Collections.singletonList("TIME_STAMP"), new String[0]);
        }
        return super.findByFilter(filter);
    }
}
