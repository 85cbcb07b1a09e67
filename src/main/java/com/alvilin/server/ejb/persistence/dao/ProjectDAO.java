/*
 * Reads and saves projects on top of the generated project DAO, turning filter objects into
 * column-value maps, join text and an ORDER BY clause for the inherited find methods. findByFilter
 * tests for SortedFilter first, then the single-column lookup filters, and hands any other filter
 * to the superclass. The save hooks work around the inherited save. preSave resets the project and
 * deployment caches after the superclass's preSave. postSave records at most one repository
 * history action per saved project after the superclass's postSave.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.RepositoryHistoryAction;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.cache.ProjectCache;
import com.alvilin.server.core.cache.ServerDeploymentCache;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByProjectIdFilter;
import com.alvilin.server.ejb.persistence.FindByShortNameFilter;
import com.alvilin.server.ejb.persistence.FindByToolkitFilter;
import com.alvilin.server.ejb.persistence.FindOnlyProcessAppsFilter;
import com.alvilin.server.ejb.persistence.FindOnlyToolkitsFilter;
import com.alvilin.server.ejb.persistence.SortedFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.ProjectDAOAutoGen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ProjectDAO extends ProjectDAOAutoGen {

    public ProjectDAO() {
    }

    public ProjectDAO(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    /**
     * Returns the name held on the project itself, with no lookup; a null project throws
     * NullPointerException.
     */
    @Override
    public String getName(Project project) throws AlraNoException {
        return project.getName();
    }

    /**
     * Lists projects whose IS_HIDDEN column is F. No other column is constrained, so toolkits and
     * archived projects are included.
     */
    public List<Project> findAll() throws AlraNoException
    {
        return find(Collections.singletonMap("IS_HIDDEN", "F"), new String[0]);
    }

    public List<Project> findByFilter(Filter filter) throws AlraNoException
    {
        // The sorted branch, the toolkit branch and the process-app branch fill this map. The
        // short-name and project-id lookups build their own singleton maps instead.
        Map<String, Object> whereMap = CollectionsFactory.newHashMap();

        if (filter instanceof SortedFilter)
        {
            SortedFilter sortedFilter = (SortedFilter) filter;

            StringBuilder orderByStm = new StringBuilder();

            // Picks the ORDER BY column, and both recency sorts use LAST_MODIFIED. A sort type
            // matched by no case leaves the builder empty, so only the direction would be
            // appended.
            switch(sortedFilter.getSortType())
            {
            case Name:
                orderByStm.append("NAME");
                break;
            case Recently_Opened:
                orderByStm.append("LAST_MODIFIED");
                break;
            case Recently_Updated:
                orderByStm.append("LAST_MODIFIED");
                break;
            case Date:
                orderByStm.append("CREATED_ON");
                break;
            }

            // Anything other than DESC gets ascending order. For example, Date with DESC yields
            // "CREATED_ON DESC" and Name with ASC yields "NAME ASC".
            switch(sortedFilter.getSortOrder())
            {
            case DESC:
                orderByStm.append(" DESC");
                break;
            default:
                orderByStm.append(" ASC");
                break;
            }

            // The defaults are unarchived, visible process apps only. The extra filters and the
            // filter type below overwrite IS_TOOLKIT and IS_ARCHIVED, so these puts must come
            // first.
            whereMap.put("IS_TOOLKIT", "F");
            whereMap.put("IS_ARCHIVED", "F");
            whereMap.put("IS_HIDDEN", "F");
            
            // Only the presence of a FindByToolkitFilter matters. Its contents are not read, and
            // several of them act like one.
            for(Filter f : sortedFilter.getExtraFilters()) {
                if(f instanceof FindByToolkitFilter) {
                    whereMap.put("IS_TOOLKIT", "T");
                }
            }

            List<UnversionedPODAO.Join> joins = new ArrayList<UnversionedPODAO.Join>();

            // Favorites adds an inner join that keeps only projects the current user has marked,
            // and Archived switches to archived projects only. ArchivedAndUnarchived removes the
            // column so both kinds match, and any other filter type keeps the defaults.
            switch(sortedFilter.getFilterType())
            {
                case Favorites:
                    StringBuffer join = new StringBuffer("inner join (SELECT po_id FROM LSW_USER_FAVORITE WHERE user_id =");
                    // The current user's id is converted to a long and written into the join text
                    // rather than bound as a parameter.
                    join.append(ID.getBigDecimal(SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null)).longValue());
                    join.append(" AND po_type = 2066) t1 on t0.project_id = t1.po_id");
                    // The subquery is aliased t1 and matched against t0.project_id, so the join
                    // text expects the main project table under the alias t0.
                    joins.add(new UnversionedPODAO.Join(this, join.toString(), "t1"));
                    
                    break;
                    
                case Archived: 
                    whereMap.put("IS_ARCHIVED", "T");
                    break;

                case ArchivedAndUnarchived:
                    whereMap.remove("IS_ARCHIVED");
                    break;

            }

            // Returns here, so a SortedFilter never reaches the lookup checks below. The where map
            // is passed as a read-only view.
            return findOrdered(joins, Collections.unmodifiableMap(whereMap), Collections.singletonList(orderByStm.toString()), true, new String[0]);
        }

        // Each lookup below matches one column exactly. The short-name and project-id lookups add
        // no IS_HIDDEN or IS_ARCHIVED condition.
        if(filter instanceof FindByShortNameFilter)
        {
            return find(Collections.singletonMap("SHORT_NAME", ((FindByShortNameFilter)filter).getShortName()), new String[0]);
        } else
        if(filter instanceof FindByProjectIdFilter)
        {
            return find(Collections.singletonMap("PROJECT_ID", ((FindByProjectIdFilter)filter).getProjectId()), new String[0]);
        } else
        if(filter instanceof FindOnlyToolkitsFilter)
        {
            // Visible toolkits, whether archived or not.
            whereMap.put("IS_TOOLKIT", "T");
            whereMap.put("IS_HIDDEN", "F");
            
            return find(whereMap, new String[0]);
        } else
        if(filter instanceof FindOnlyProcessAppsFilter)
        {
            // Visible process apps, that is non-toolkits, whether archived or not.
            whereMap.put("IS_TOOLKIT", "F");
            whereMap.put("IS_HIDDEN", "F");
            
            return find(whereMap, new String[0]);
        } else
        {
            // Any other filter type is left to the generated superclass.
            return super.findByFilter(filter);
        }
    }

    /**
     * Runs the superclass's preSave first, then resets both caches on every save, whatever
     * properties changed.
     */
    @Override
    protected void preSave(ID<POType.User> userId, Collection<Project> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);
        
        ProjectCache.getInstance().resetCache();
        ServerDeploymentCache.getInstance().resetCache();
    }

    /**
     * After the superclass's postSave, each project gets one history entry, chosen by the first
     * test that matches. The order is creation; a change to name, shortName or description; a
     * change to archivedOn, recorded with the current archived flag; then a change to
     * isBranchingEnabled. For example, a project both renamed and archived gets only the modified
     * entry, and a project with none of these changes gets none.
     */
    protected void postSave(ID<POType.User> userId, Collection<Project> pos, List<Map> results) throws AlraNoException
    {
        super.postSave(userId, pos, results);

        for(Project project : pos)
        {
            if(project.isNew())
            {
                RepositoryServicesDelegateFactory.getInstance().newInstance().addToHistory(project.getId(), new RepositoryHistoryAction.ObjectCreatedAction((AbstractPO) project));
            } else
            if(project.isPropertyModified("name") || project.isPropertyModified("shortName") || project.isPropertyModified("description"))
            {
                RepositoryServicesDelegateFactory.getInstance().newInstance().addToHistory(project.getId(), new RepositoryHistoryAction.ObjectModifiedAction((AbstractPO) project));
            } else
            if(project.isPropertyModified("archivedOn"))
            {
                RepositoryServicesDelegateFactory.getInstance().newInstance().addToHistory(project.getId(), new RepositoryHistoryAction.ArchiveAction((AbstractPO) project, project.getIsArchived()));
            } else
            if(project.isPropertyModified("isBranchingEnabled"))
            {
                RepositoryServicesDelegateFactory.getInstance().newInstance().addToHistory(project.getId(), new RepositoryHistoryAction.WorkspaceEnablementAction((AbstractPO) project, project.getIsBranchingEnabled()));
            }
        }

    }

}
