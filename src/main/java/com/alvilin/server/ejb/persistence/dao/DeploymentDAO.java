/*
 * Finds deployments by snapshot, server or both, and clears deployment caches when deployments are
 * saved. From a SortedFilter only the snapshot and server conditions in its extra filters are
 * used, and no ordering columns are requested. The plain snapshot filters map to equality
 * conditions, and every other filter goes to the generated base class. preSave resets the server
 * cache and snapshot cache entries of each deployment being saved.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Deployment;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.cache.ServerDeploymentCache;
import com.alvilin.server.core.cache.SnapshotDeploymentCache;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByServerIdFilter;
import com.alvilin.server.ejb.persistence.FindBySnapshotAndServerIdFilter;
import com.alvilin.server.ejb.persistence.FindBySnapshotIdFilter;
import com.alvilin.server.ejb.persistence.SortedFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.DeploymentDAOAutoGen;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class DeploymentDAO extends DeploymentDAOAutoGen {
    public DeploymentDAO() {
    }

    public DeploymentDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    @Override
    public List<Deployment> findByFilter(Filter filter) throws AlraNoException {
        // SortedFilter is checked first. Its sort type, sort order and filter type are not read
        // here, and an empty order list is passed on.
        if (filter instanceof SortedFilter) {
            SortedFilter sortedFilter = (SortedFilter) filter;
            Map<String, Object> whereMap = CollectionsFactory.newHashMap();
            // Other filter types are ignored. If no extra filter matches, the where map stays
            // empty.
            for (Filter f : sortedFilter.getExtraFilters()) {
                if (f instanceof FindBySnapshotIdFilter) {
                    ID<POType.Snapshot> id = ((FindBySnapshotIdFilter) f).getSnapshotId();
                    whereMap.put("SNAPSHOT_ID", id);
                } else if (f instanceof FindByServerIdFilter) {
                    ID<POType.Server> id = ((FindByServerIdFilter) f).getServerId();
                    whereMap.put("SERVER_ID", id);
                }
            }
            return findOrdered(Collections.unmodifiableMap(whereMap), Collections.<String>emptyList());
        } else if (filter instanceof FindBySnapshotIdFilter) {
            ID<POType.Snapshot> id = ((FindBySnapshotIdFilter) filter).getSnapshotId();
            return find(Collections.singletonMap("SNAPSHOT_ID", id));
        } else if (filter instanceof FindBySnapshotAndServerIdFilter) {
            ID<POType.Snapshot> snapshotId = ((FindBySnapshotAndServerIdFilter) filter).getSnapshotId();
            ID<POType.Server> serverId = ((FindBySnapshotAndServerIdFilter) filter).getServerId();
            // Both SNAPSHOT_ID and SERVER_ID must match.
            Map<String, Object> whereMap = CollectionsFactory.newHashMap();
            whereMap.put("SNAPSHOT_ID", snapshotId);
            whereMap.put("SERVER_ID", serverId);
            return find(whereMap);
        } else {
            return super.findByFilter(filter);
        }
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<Deployment> pos, List<Map> results) throws AlraNoException {
        // The base class pre-save runs before the caches are reset.
        super.preSave(userId, pos, results);
        // Each deployment resets the cache entry for its server and for its snapshot. Deployments
        // that share an id reset that entry again.
        for (Deployment deployment : pos) {
            ServerDeploymentCache.getInstance().resetCache(deployment.getServerId());
            SnapshotDeploymentCache.getInstance().resetCache(deployment.getSnapshotId());
        }
    }
}
