/*
 * Reads and saves snapshot rows on top of the generated snapshot data-access base class. Most
 * lookups go through findByFilter, which turns each known filter type into a column-to-value where
 * map, an ORDER BY term and optional raw SQL clauses, then hands them to the base find or
 * findOrdered; filter types it does not handle fall through to the base class. Two paging queries
 * come from server configuration and are compiled into static MessageFormat objects shared by
 * every instance. Before a save, preSave fills the original creation time, may record one project
 * history entry for a named snapshot, and resets the named-snapshot and deployment caches.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.RepositoryHistoryAction;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.core.cache.NamedSnapshotCache;
import com.alvilin.server.core.cache.ServerDeploymentCache;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByBranchIdFilter;
import com.alvilin.server.ejb.persistence.FindByDefaultFlagFilter;
import com.alvilin.server.ejb.persistence.FindByNameAndBranchIdFilter;
import com.alvilin.server.ejb.persistence.FindByNameFilter;
import com.alvilin.server.ejb.persistence.FindByProjectIdFilter;
import com.alvilin.server.ejb.persistence.FindByRepositoryBranchIdFilter;
import com.alvilin.server.ejb.persistence.FindBySnapshotBoundsFilter;
import com.alvilin.server.ejb.persistence.FindBySnapshotIdFilter;
import com.alvilin.server.ejb.persistence.FindNamedFilter;
import com.alvilin.server.ejb.persistence.NotNull;
import com.alvilin.server.ejb.persistence.SortedFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.SnapshotDAOAutoGen;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.db.QueryUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class SnapshotDAO extends SnapshotDAOAutoGen {
    /**
     * Compiled by initQueryFormat on the first call to either paging method and reused afterwards;
     * both fields are set together.
     */
    private static MessageFormat getLastNSnapshotsQueryFormat = null;
    private static MessageFormat getSnapshotRangeQueryFormat = null;

    public SnapshotDAO() {
    }

    public SnapshotDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    public String getName(Snapshot snapshot) throws AlraNoException {
        return snapshot.getName();
    }

    /**
     * Passes no where map, so every snapshot is returned, lowest sequence number first.
     */
    public List<Snapshot> findAll() throws AlraNoException {
        return findOrdered(null, Collections.singletonList("SEQ_NUM ASC"));
    }


    /**
     * Dispatches on the filter's runtime type; the first matching instanceof branch wins.
     */
    public List<Snapshot> findByFilter(Filter filter) throws AlraNoException {
        if (filter instanceof FindByBranchIdFilter) {
            ID<POType.Branch> id = ((FindByBranchIdFilter) filter).getBranchId();
            return findOrdered(Collections.singletonMap("BRANCH_ID", id), Collections.singletonList("SEQ_NUM ASC"));
        } else if (filter instanceof FindByNameAndBranchIdFilter) {
            FindByNameAndBranchIdFilter fltr = (FindByNameAndBranchIdFilter) filter;
            ID<POType.Branch> id = fltr.getBranchId();
            String snapshotName = fltr.getSnapshotName();
            Map<String, Object> whereMap = CollectionsFactory.newHashMap();
            whereMap.put("BRANCH_ID", id);
            whereMap.put("NAME", snapshotName);
            // Matches branch and name exactly and passes no ORDER BY, so row order is left to the
            // database.
            return find(whereMap);
        } else if (filter instanceof FindByRepositoryBranchIdFilter) {
            ID<POType.Branch> id = ((FindByRepositoryBranchIdFilter) filter).getBranchId();
            // Orders by creation time rather than sequence number and passes one empty string as
            // the extra where clause argument.
            return findOrdered(Collections.singletonMap("REPOSITORY_BRANCH_ID", id), Collections.singletonList("CREATED_ON ASC"), "");
        } else if (filter instanceof FindByProjectIdFilter) {
            ID<POType.Project> id = ((FindByProjectIdFilter) filter).getProjectId();
            return findOrdered(Collections.singletonMap("PROJECT_ID", id), Collections.singletonList("SEQ_NUM ASC"));
        } else if (filter instanceof SortedFilter) {
            SortedFilter sortedFilter = (SortedFilter) filter;
            StringBuilder orderByStm = new StringBuilder();
            Map<String, Object> whereMap = CollectionsFactory.newHashMap();
            // Builds the ORDER BY column from the sort type; Date, Recently_Opened and
            // Recently_Updated all sort by CREATED_ON, and a sort type not listed leaves the
            // builder empty.
            switch (sortedFilter.getSortType()) {
                case Name:
                    orderByStm.append("NAME");
                    break;
                case Date:
                    orderByStm.append("CREATED_ON");
                    break;
                case Recently_Opened:
                    orderByStm.append("CREATED_ON");
                    break;
                case Recently_Updated:
                    orderByStm.append("CREATED_ON");
                    break;
                case Seq_Num:
                    orderByStm.append("SEQ_NUM");
                    break;
            }
            // Only DESC gives descending order; any other sort order appends ASC, so Name with
            // DESC gives "NAME DESC" and Seq_Num with anything else gives "SEQ_NUM ASC".
            switch (sortedFilter.getSortOrder()) {
                case DESC:
                    orderByStm.append(" DESC");
                    break;
                default:
                    orderByStm.append(" ASC");
            }
            StringBuilder additionalWhereClauses = new StringBuilder();
            // Each extra filter adds one condition to the where map; a later filter that sets the
            // same column, such as BRANCH_ID from a bounds filter, overwrites the earlier value.
            for (Filter f : sortedFilter.getExtraFilters()) {
                if (f instanceof FindByBranchIdFilter) {
                    whereMap.put("BRANCH_ID", ((FindByBranchIdFilter) f).getBranchId());
                } else if (f instanceof FindBySnapshotIdFilter) {
                    ID<POType.Snapshot> id = ((FindBySnapshotIdFilter) f).getSnapshotId();
                    whereMap.put("SNAPSHOT_ID", id);
                } else if (f instanceof FindNamedFilter) {
                    // Stores a NotNull marker in place of a value; a FindByNameFilter later in the
                    // list replaces it, and the reverse also holds.
                    whereMap.put("NAME", new NotNull());
                } else if (f instanceof FindByProjectIdFilter) {
                    ID<POType.Project> id = ((FindByProjectIdFilter) f).getProjectId();
                    whereMap.put("PROJECT_ID", id);
                } else if (f instanceof FindByNameFilter) {
                    whereMap.put("NAME", ((FindByNameFilter) f).getName());
                } else if (f instanceof FindByDefaultFlagFilter) {
                    // Flag columns hold the strings "T" and "F", as IS_ARCHIVED below also shows.
                    whereMap.put("IS_DEFAULT", "T");
                } else if (f instanceof FindBySnapshotBoundsFilter) {
                    FindBySnapshotBoundsFilter snapshotBoundsFilter = (FindBySnapshotBoundsFilter) f;
                    whereMap.put("BRANCH_ID", snapshotBoundsFilter.getBranchId());

                    // The leading space keeps this clause apart from text already in the builder
                    // when more than one bounds filter is given.
                    additionalWhereClauses.append(" ");

                    // Without a lower bound only the upper limit applies, so the range runs from
                    // the branch's earliest sequence number up to the upper bound.
                    if (snapshotBoundsFilter.getLowerBound() != null) {
                        additionalWhereClauses.append("SEQ_NUM").append(" >= (SELECT SEQ_NUM FROM LSW_SNAPSHOT WHERE SNAPSHOT_ID = '").append(ID.getDBValue(snapshotBoundsFilter.getLowerBound())).append("') AND ");
                    }

                    // Bounds are sequence numbers looked up by snapshot id in subqueries, and both
                    // ends are inclusive: with lower L and upper U the clause reads SEQ_NUM >=
                    // (seq of L) AND SEQ_NUM <= (seq of U).
                    additionalWhereClauses.append("SEQ_NUM").append(" <= (SELECT SEQ_NUM FROM LSW_SNAPSHOT WHERE SNAPSHOT_ID = '").append(ID.getDBValue(snapshotBoundsFilter.getUpperBound())).append("') ");

                    ThunderdomeMarker.todo("THU-1236");
                    // When the initial snapshot is excluded, a row must also have a sequence
                    // number above the smallest one in the branch, which drops the branch's first
                    // snapshot.
                    if (!snapshotBoundsFilter.isIncludeInitialSnapshot()) {
                        additionalWhereClauses.append(" AND ").append("SEQ_NUM").append(" > (SELECT MIN(SEQ_NUM) FROM LSW_SNAPSHOT WHERE BRANCH_ID = '").append(ID.getDBValue(snapshotBoundsFilter.getBranchId())).append("')");
                    }
                }
            }
            // Defaults to unarchived snapshots; the filter type below may switch this to archived
            // or remove the condition.
            whereMap.put("IS_ARCHIVED", "F");

            StringBuilder repositoryFilterWhereClause = new StringBuilder();
            // Deployed keeps IS_ARCHIVED = 'F' and adds a subquery limiting rows to snapshots
            // listed in the deployment table; a filter type not listed leaves the where map as set
            // above.
            switch (sortedFilter.getFilterType()) {
                case Deployed:
                    repositoryFilterWhereClause.append("SNAPSHOT_ID IN (SELECT deployment.snapshot_id FROM ").append(POType.Deployment.getTableName()).append(" deployment)");
                    break;
                case Archived:
                    whereMap.put("IS_ARCHIVED", "T");
                    break;
                case ArchivedAndUnarchived:
                    whereMap.remove("IS_ARCHIVED");
                    break;
            }

            // Only non-empty clauses are passed, so with no bounds filter and a filter type other
            // than Deployed the raw clause array is empty.
            Collection<String> whereClauses = new ArrayList<String>();
            if (additionalWhereClauses != null && additionalWhereClauses.length() != 0)
                whereClauses.add(additionalWhereClauses.toString());
            if (repositoryFilterWhereClause != null && repositoryFilterWhereClause.length() != 0)
                whereClauses.add(repositoryFilterWhereClause.toString());

            // The where map is wrapped read-only before the call, and the order list holds exactly
            // one term.
            return findOrdered(Collections.unmodifiableMap(whereMap), Collections.singletonList(orderByStm.toString()), whereClauses.toArray(new String[whereClauses.size()]));
        } else if (filter instanceof FindBySnapshotIdFilter) {
            // Looks up by snapshot id without any ordering.
            return find(Collections.singletonMap("SNAPSHOT_ID", ((FindBySnapshotIdFilter) filter).getSnapshotId()));
        }
        // Any other filter type is handled by the generated base class.
        return super.findByFilter(filter);
    }

    /**
     * Fills the configured query with n and the branch id as SQL literals and maps every column of
     * each row; the query text decides which n snapshots come back and in what order.
     */
    public List<Snapshot> getLastNSnapshots(ID<POType.Branch> branchId, int n) {
        // A null here means neither format has been compiled yet, since initQueryFormat sets both.
        if (null == getLastNSnapshotsQueryFormat) {
            initQueryFormat();
        }

        // MessageFormat fills placeholders by position, so {0} in the configured query receives n
        // and {1} receives the branch id.
        Object[] args = new Object[] {QueryUtil.literal(n), QueryUtil.nonNullLiteral(ID.getDBValue(branchId))};
        String query = getLastNSnapshotsQueryFormat.format(args);
        return jdbc.query(query, getFullRowMapper());
    }

    /**
     * Works like getLastNSnapshots, with {0} as start, {1} as n and {2} as the branch id; the
     * configured query decides how start and n bound the page.
     */
    public List<Snapshot> getSnapshotRange(ID<POType.Branch> branchId, int n, int start) {
        if (null == getSnapshotRangeQueryFormat) {
            initQueryFormat();
        }

        Object[] args = new Object[] {QueryUtil.literal(start), QueryUtil.literal(n), QueryUtil.nonNullLiteral(ID.getDBValue(branchId))};
        String query = getSnapshotRangeQueryFormat.format(args);
        return jdbc.query(query, getFullRowMapper());
    }

    /**
     * Reads both query strings from the server repository configuration and compiles them; it runs
     * lazily, so configuration must be loaded before the first paging call.
     */
    private void initQueryFormat() {
        String getLastNSnapshotsQuery = TWConfiguration.getInstance().getServer().getRepository().getSelectLastEnnSnapshotsInBranch();
        getLastNSnapshotsQueryFormat = StringUtilities.buildQueryMessageFormat(getLastNSnapshotsQuery);

        String getSnapshotRangeQuery = TWConfiguration.getInstance().getServer().getRepository().getSelectNamedSnapshotRangeInBranch();
        getSnapshotRangeQueryFormat = StringUtilities.buildQueryMessageFormat(getSnapshotRangeQuery);
    }

    /**
     * Runs the base class's save preparation first, then adjusts each snapshot before it is
     * written.
     */
    protected void preSave(ID<POType.User> userId, Collection<Snapshot> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);
        for (Snapshot snapshot : pos) {
            // origCreatedOn is copied from createdOn only while it is null, so later saves keep
            // the first creation time.
            if (snapshot.getOrigCreatedOn() == null) {
                snapshot.setOrigCreatedOn(snapshot.getCreatedOn());
            }

            // Unnamed snapshots skip both the history entries and the cache resets.
            if (snapshot.getName() != null) {
                if (snapshot.getProjectId() != null) {
                    // Reads the stored version by id so the first history branch can tell whether
                    // the snapshot had no name before this save.
                    Snapshot olderSnapshotVersion = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(snapshot.getId());

                    // At most one history entry is added per save, checked in this order: naming a
                    // previously unnamed snapshot counts as creation, changing both name and
                    // description counts as modification, and a changed archivedOn counts as
                    // archiving.
                    if (snapshot.isPropertyModified("name") && olderSnapshotVersion != null && olderSnapshotVersion.getName() == null) {
                        RepositoryServicesDelegateFactory.getInstance().newInstance().addToHistory(snapshot.getProjectId(), new RepositoryHistoryAction.ObjectCreatedAction((AbstractPO) snapshot));
                    } else if (snapshot.isPropertyModified("name") && snapshot.isPropertyModified("description")) {
                        RepositoryServicesDelegateFactory.getInstance().newInstance().addToHistory(snapshot.getProjectId(), new RepositoryHistoryAction.ObjectModifiedAction((AbstractPO) snapshot));
                    } else if (snapshot.isPropertyModified("archivedOn")) {
                        RepositoryServicesDelegateFactory.getInstance().newInstance().addToHistory(snapshot.getProjectId(), new RepositoryHistoryAction.ArchiveAction((AbstractPO) snapshot, snapshot.getIsArchived()));
                    }
                }
                // Caches are reset for every named snapshot, including one with no project id.
                NamedSnapshotCache.getInstance().resetCache(snapshot.getBranchId());
                ServerDeploymentCache.getInstance().resetCache();
            }
        }
    }
}
