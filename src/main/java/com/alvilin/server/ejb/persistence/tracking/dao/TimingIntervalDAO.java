/*
 * Data access object for timing intervals. It adds version-number lookup and two filters to the
 * generated base: one by system id, and one that finds intervals with any bound on a given list of
 * tracking points. Unlike the sibling DAOs, it rejects filters it does not know.
 */
package com.alvilin.server.ejb.persistence.tracking.dao;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.FindBySystemIdFilter;
import com.alvilin.client.persistence.tracking.FindByTrackingPointIdListFilter;
import com.alvilin.client.persistence.tracking.TimingInterval;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.tracking.dao.autogen.TimingIntervalDAOAutoGen;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TimingIntervalDAO extends TimingIntervalDAOAutoGen {
	public TimingIntervalDAO() {
	}

	public TimingIntervalDAO(SimpleJdbcTemplate jdbc,
			TimingIntervalBoundDAO timingIntervalBoundDAO) {
		super(jdbc, timingIntervalBoundDAO);
	}

	/**
	 * Get the version numbers for a collection of TimingInterval.
	 * 
	 * @param ids Collection of ids to load version numbers for
	 * @return Map of version numbers keyed on the id of the object.
	 */
	public Map<ID<POType.Perf.TimingInterval>, BigDecimal> getVersionNumbers(
			Collection<ID<POType.Perf.TimingInterval>> ids)
			throws AlraNoException {
		// Runs the timing-interval version-check query from server configuration over the given
		// ids. The result maps each id to its version number.
		return doGetVersionCheck(TWConfiguration.getInstance().getServer()
				.getPeristentObjects().getTimingIntervalVersionCheck(), ids);
	}

	public List<TimingInterval> findByFilter(Filter filter)
			throws AlraNoException {
		// System-id filter: a single equality match on SYSTEM_ID.
		if (filter instanceof FindBySystemIdFilter) {
			FindBySystemIdFilter theFilter = (FindBySystemIdFilter) filter;
			return find(Collections.singletonMap("SYSTEM_ID", theFilter
					.getSystemId()));
		} else if (filter instanceof FindByTrackingPointIdListFilter) {
			FindByTrackingPointIdListFilter theFilter = (FindByTrackingPointIdListFilter) filter;
			// The list is presized to the number of tracking point ids. It can end up longer or
			// shorter than that, since one tracking point may belong to several intervals or to
			// none.
			List<TimingInterval> results = CollectionsFactory.newArrayList(theFilter
					.getTrackingPointIds().size());

			// Ids are read in batches of at most 100, with one query per batch. For example, 250
			// ids give batches of 100, 100 and 50, so three queries whose results are appended in
			// order. An empty id list runs no query and returns an empty list.
			Iterator<List<ID<POType.Perf.TrackingPoint>>> itChunks = BatchListIterator
					.wrapIterator(theFilter.getTrackingPointIds().iterator(),
							100);
			while (itChunks.hasNext()) {
				List<ID<POType.Perf.TrackingPoint>> chunk = itChunks.next();
				// The map key is an SQL fragment that opens an exists subquery against the bound
				// table. The chunk supplies the values compared with tracking_point_id, and the
				// trailing ")" closes the subquery. An interval is therefore returned once per
				// chunk in which any of its bounds matches.
				List<TimingInterval> chunkResults = this.findOrdered(
						Collections.<Join> emptyList(),
						Collections.singletonMap(
								"exists (select 1 from lsw_timing_interval_bound t1 where t0.timing_interval_id=t1.timing_interval_id and tracking_point_id ",
								chunk), Collections.<String> emptyList(),
						false, ")");
				results.addAll(chunkResults);
			}
			return results;
		} else {
			// Every other filter, null included, throws here instead of going to the base
			// findByFilter.
			throw new AlraNoException(
					"Unknown filter in findByFilter. class = "
							+ this.getClass().getName());
		}
	}

}
