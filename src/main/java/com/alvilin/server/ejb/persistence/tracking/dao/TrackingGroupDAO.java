/*
 * Data access object for tracking groups. It adds version-number lookup and four filter lookups to
 * the generated base. Each lookup turns one filter type into column-equality conditions, or into a
 * chunked id list, for the inherited find helpers. The base constructor also receives the
 * tracked-field DAO.
 */
package com.alvilin.server.ejb.persistence.tracking.dao;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.FindBySnapshotIdAndSystemIdFilter;
import com.alvilin.client.persistence.tracking.FindBySnapshotIdSystemIdExternalUniqueIdFilter;
import com.alvilin.client.persistence.tracking.FindBySystemIdExternalUniqueIdsFilter;
import com.alvilin.client.persistence.tracking.FindBySystemIdFilter;
import com.alvilin.client.persistence.tracking.TrackingGroup;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.tracking.dao.autogen.TrackingGroupDAOAutoGen;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TrackingGroupDAO extends TrackingGroupDAOAutoGen
{
    public TrackingGroupDAO() {}

    public TrackingGroupDAO(SimpleJdbcTemplate jdbc, TrackedFieldDAO trackedFieldDAO) {
		super(jdbc, trackedFieldDAO);
	}

	/**
     * Get the version numbers for a collection of TrackingGroup
     * @param ids Collection of ids to load version numbers for
     * @return Map of version numbers keyed on the id of the object.
     */
    public Map<ID<POType.Perf.TrackingGroup>, BigDecimal> getVersionNumbers(
            Collection<ID<POType.Perf.TrackingGroup>> ids) throws AlraNoException
    {
        // Reads the query from server configuration at each call, runs it over the given ids, and
        // returns a map from each id to its version number.
        return doGetVersionCheck(TWConfiguration.getInstance().getServer().getPeristentObjects().getTrackingGroupVersionCheck(), ids);        
    }

    /**
     * Filters are tested with instanceof in this order, and the first match wins. If one filter
     * class extends another, it is handled by whichever branch comes first, so changing the order
     * changes the query. Anything unmatched goes to the base.
     */
    public List<TrackingGroup> findByFilter(Filter filter) throws AlraNoException
    {
        // This branch needs all three columns, snapshot, system and external id, to be equal at
        // once, which narrows the result to one group's row within one snapshot.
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
        } else if (filter instanceof FindBySystemIdFilter) {
            FindBySystemIdFilter theFilter = (FindBySystemIdFilter)filter;
            return find( Collections.singletonMap("SYSTEM_ID", theFilter.getSystemId()) );
        } else if (filter instanceof FindBySnapshotIdAndSystemIdFilter) {
            FindBySnapshotIdAndSystemIdFilter theFilter = (FindBySnapshotIdAndSystemIdFilter)filter;
            Map<String, Object> whereMap = new HashMap<String, Object>();
            whereMap.put("SNAPSHOT_ID", theFilter.getSnapshotId());
            whereMap.put("SYSTEM_ID", theFilter.getSystemId());
            return find(whereMap);
        } else {
            return super.findByFilter(filter);
        }
    }

}
