/*
 * Data access object for tracking points. It adds version-number lookup and three filter lookups
 * to the generated base, and its base constructor receives the tracked-field-use DAO.
 */
package com.alvilin.server.ejb.persistence.tracking.dao;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.FindBySnapshotIdSystemIdExternalUniqueIdFilter;
import com.alvilin.client.persistence.tracking.FindBySystemIdExternalUniqueIdsFilter;
import com.alvilin.client.persistence.tracking.FindByTrackingGroupIdFilter;
import com.alvilin.client.persistence.tracking.TrackingPoint;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.tracking.dao.autogen.TrackingPointDAOAutoGen;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TrackingPointDAO extends TrackingPointDAOAutoGen {
	public TrackingPointDAO() {
	}

	public TrackingPointDAO(SimpleJdbcTemplate jdbc,
			TrackedFieldUseDAO trackedFieldUseDAO) {
		super(jdbc, trackedFieldUseDAO);
	}

	/**
	 * Get the version numbers for a collection of TrackingPoint.
	 * 
	 * @param ids Collection of ids to load version numbers for
	 * @return Map of version numbers keyed on the id of the object.
	 */
	public Map<ID<POType.Perf.TrackingPoint>, BigDecimal> getVersionNumbers(
			Collection<ID<POType.Perf.TrackingPoint>> ids)
			throws AlraNoException {
		// Runs the tracking-point version-check query from server configuration. The result is a
		// map from each given id to its version number.
		return doGetVersionCheck(TWConfiguration.getInstance().getServer()
				.getPeristentObjects().getTrackingPointVersionCheck(), ids);
	}

    /**
     * Tested in order, and the first matching instanceof picks the query. Unmatched filters, null
     * included, go to the base findByFilter.
     */
    public List<TrackingPoint> findByFilter(Filter filter) throws AlraNoException
    {
        // Snapshot, system and external id must all be equal, which picks one point's row within
        // one snapshot.
        if (filter instanceof FindBySnapshotIdSystemIdExternalUniqueIdFilter) {
            FindBySnapshotIdSystemIdExternalUniqueIdFilter theFilter =
                (FindBySnapshotIdSystemIdExternalUniqueIdFilter) filter;
            Map<String, Object> whereMap = new HashMap<String, Object>();
            whereMap.put("SNAPSHOT_ID", theFilter.getSnapshotId());
            whereMap.put("SYSTEM_ID", theFilter.getSystemId());
            whereMap.put("EXTERNAL_UNIQUE_ID", theFilter.getExternalUniqueId());
            return find(whereMap);
        } else if (filter instanceof FindBySystemIdExternalUniqueIdsFilter) {
            FindBySystemIdExternalUniqueIdsFilter theFilter =
                (FindBySystemIdExternalUniqueIdsFilter) filter;
            Map<String, Object> whereMap = new HashMap<String, Object>();
            whereMap.put("SYSTEM_ID", theFilter.getSystemId());
            return findChunked(whereMap, "EXTERNAL_UNIQUE_ID", theFilter.getEuids());
        } else if (filter instanceof FindByTrackingGroupIdFilter) {
            FindByTrackingGroupIdFilter theFilter = ((FindByTrackingGroupIdFilter)filter);
            return find(Collections.singletonMap("TRACKING_GROUP_ID", theFilter.getTrackingGroupId()));
        } else {
            return super.findByFilter(filter);
        }
    }

}
