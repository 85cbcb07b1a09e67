/*
 * Data access object for timing interval values. It adds one lookup to the generated base: values
 * for a single functional task across a list of timing intervals.
 */
package com.alvilin.server.ejb.persistence.tracking.dao;

import com.alvilin.client.persistence.tracking.FindByFunctionalTaskIdTimingIntervalId;
import com.alvilin.client.persistence.tracking.TimingIntervalValue;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.tracking.dao.autogen.TimingIntervalValueDAOAutoGen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TimingIntervalValueDAO extends TimingIntervalValueDAOAutoGen {
	public TimingIntervalValueDAO() {
	}

	public TimingIntervalValueDAO(SimpleJdbcTemplate jdbc) {
		super(jdbc);
	}

	public List<TimingIntervalValue> findByFilter(Filter filter)
			throws AlraNoException {
		// FUNCTIONAL_TASK_ID is fixed for every query. The timing interval ids go to findChunked
		// against TIMING_INTERVAL_ID so a long list is split across several queries. Other filters
		// go to the base.
		if (filter instanceof FindByFunctionalTaskIdTimingIntervalId) {
			FindByFunctionalTaskIdTimingIntervalId theFilter = (FindByFunctionalTaskIdTimingIntervalId) filter;
			Map<String, Object> whereMap = new HashMap<String, Object>();
			whereMap.put("FUNCTIONAL_TASK_ID", theFilter.getFunctionalTaskId());
			return findChunked(whereMap, "TIMING_INTERVAL_ID", theFilter
					.getTimingIntervalIds());
		} else {
			return super.findByFilter(filter);
		}
	}

}
