/*
 * Adds branch queries and history recording to the generated branch DAO. findByFilter turns each
 * known filter type into a column-to-value where map. A SortedFilter also adds an archive
 * condition and a single ORDER BY term built from its sort type and order. getLastModifiedBranches
 * runs SQL taken from server configuration and keeps only branch ids. After a save, postSave
 * records at most one repository history action per branch through a new repository services
 * delegate.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.RepositoryHistoryAction;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByBranchIdFilter;
import com.alvilin.server.ejb.persistence.FindByProjectIdAndBranchNameFilter;
import com.alvilin.server.ejb.persistence.FindByProjectIdFilter;
import com.alvilin.server.ejb.persistence.FindDefaultWorkspaceInProject;
import com.alvilin.server.ejb.persistence.SortedFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.BranchDAOAutoGen;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class BranchDAO extends BranchDAOAutoGen {
    public BranchDAO() {
    }

    public BranchDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    @Override
    public String getName(Branch branch) throws AlraNoException {
        return branch.getName();
    }

    @Override
    public List<Branch> findByFilter(Filter filter) throws AlraNoException {
        // The instanceof checks run in order, and the first filter type that matches decides the
        // query.
        if (filter instanceof FindByProjectIdFilter) {
            ID<POType.Project> id = ((FindByProjectIdFilter) filter).getProjectId();
            return find(Collections.singletonMap("PROJECT_ID", id));
        } else if (filter instanceof FindDefaultWorkspaceInProject) {
            Map<String, Object> whereMap = CollectionsFactory.newHashMap();
            whereMap.put("PROJECT_ID", ((FindDefaultWorkspaceInProject) filter).getProjectId());
            // IS_DEFAULT is held as a character flag, so the boolean is converted with DAOHelper
            // before it is matched.
            whereMap.put("IS_DEFAULT", DAOHelper.booleanToChar(((FindDefaultWorkspaceInProject) filter).isDefault()));
            return find(whereMap);
        } else if (filter instanceof FindByProjectIdAndBranchNameFilter) {
            FindByProjectIdAndBranchNameFilter flter = (FindByProjectIdAndBranchNameFilter) filter;
            Map<String, Object> whereMap = CollectionsFactory.newHashMap();
            whereMap.put("PROJECT_ID", flter.getProjectId());
            whereMap.put("NAME", flter.getBranchName());
            return find(whereMap);
        } else if (filter instanceof FindByBranchIdFilter) {
            ID<POType.Branch> id = ((FindByBranchIdFilter) filter).getBranchId();
            return find(Collections.singletonMap("BRANCH_ID", id));
        } else if (filter instanceof SortedFilter) {
            SortedFilter sortedFilter = (SortedFilter) filter;
            StringBuilder orderByStm = new StringBuilder();
            Map<String, Object> whereMap = CollectionsFactory.newHashMap();
            // Extra filters of any other type are ignored. A later filter of the same type
            // overwrites the earlier value, because both use the same map key.
            for (Filter f : sortedFilter.getExtraFilters()) {
                if (f instanceof FindByProjectIdFilter) {
                    whereMap.put("PROJECT_ID", ((FindByProjectIdFilter) f).getProjectId());
                } else if (f instanceof FindByBranchIdFilter) {
                    ID<POType.Branch> id = ((FindByBranchIdFilter) f).getBranchId();
                    whereMap.put("BRANCH_ID", id);
                }
            }

            // Recently_Opened and Recently_Updated both sort on LAST_MODIFIED, so they give the
            // same order.
            switch (sortedFilter.getSortType()) {
                case Name:
                    orderByStm.append("NAME");
                    break;
                case Date:
                    orderByStm.append("CREATED_ON");
                    break;
                case Recently_Opened:
                    orderByStm.append("LAST_MODIFIED");
                    break;
                case Recently_Updated:
                    orderByStm.append("LAST_MODIFIED");
                    break;
            }
            // Any order except DESC sorts ascending. For example, sort type Name with DESC gives
            // the term "NAME DESC", and Date with any other order gives "CREATED_ON ASC".
            switch (sortedFilter.getSortOrder()) {
                case DESC:
                    orderByStm.append(" DESC");
                    break;
                default:
                    orderByStm.append(" ASC");
            }

            // Archived keeps only rows flagged 'T'. ArchivedAndUnarchived adds no IS_ARCHIVED
            // condition at all. Every other filter type keeps only unarchived 'F' rows.
            if (sortedFilter.getFilterType() == SortedFilter.FilterType.Archived) {
                whereMap.put("IS_ARCHIVED", "T");
            } else if (sortedFilter.getFilterType() != SortedFilter.FilterType.ArchivedAndUnarchived) {
                whereMap.put("IS_ARCHIVED", "F");
            }

            // The finished where map is wrapped read-only, and the whole ORDER BY term is passed
            // as one list entry.
            return findOrdered(Collections.unmodifiableMap(whereMap), Collections.singletonList(orderByStm.toString()));
        } else {
            return super.findByFilter(filter);
        }
    }

    public List<ID<POType.Branch>> getLastModifiedBranches() {
        // The SQL text comes from the server repository configuration, so its conditions and
        // ordering are set there. Only the BRANCH_ID column of each row is read.
        String query = TWConfiguration.getInstance().getServer().getRepository().getSelectLastModifiedBranches();
        return jdbc.query(query, new ParameterizedRowMapper<ID<POType.Branch>>() {
            @Override
            public ID<POType.Branch> mapRow(ResultSet resultSet, int i) throws SQLException {
                return ID.get(POType.Branch, resultSet.getString("BRANCH_ID"));
            }
        });
    }

    @Override
    protected void postSave(ID<POType.User> userId, Collection<Branch> pos, List<Map> results) throws AlraNoException {
        // The base class post-save runs first, before any history is recorded.
        super.postSave(userId, pos, results);
        // Record a history action for each created, modified or archived branch.
        for (Branch branch : pos) {
            // The checks run in order: new, then a name or description change, then archivedOn. So
            // a branch that is renamed and archived in the same save records only the modified
            // action.
            if (branch.isNew()) {

                // A new delegate instance is obtained for each history entry.
                RepositoryServicesDelegateFactory.getInstance().newInstance().addToHistory(branch.getProjectId(), new RepositoryHistoryAction.ObjectCreatedAction(branch));
            } else if (branch.isPropertyModified("name") || branch.isPropertyModified("description")) {

                RepositoryServicesDelegateFactory.getInstance().newInstance().addToHistory(branch.getProjectId(), new RepositoryHistoryAction.ObjectModifiedAction(branch));
            } else if (branch.isPropertyModified("archivedOn")) {

                // The current archived flag is passed with the action, so one action type carries
                // both archiving and unarchiving.
                RepositoryServicesDelegateFactory.getInstance().newInstance().addToHistory(branch.getProjectId(), new RepositoryHistoryAction.ArchiveAction(branch, branch.getIsArchived()));
            }
        }
    }
}
