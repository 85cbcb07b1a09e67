/*
 * Loads and saves project dependencies, keeping the VersioningContext target on each object in
 * step with its stored target snapshot id. postLoad builds the target from the loaded snapshot id,
 * and preSave copies the target's snapshot id back before the write, so the target is what callers
 * change. Both list queries order by RANK ascending.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.ProjectDependency;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByIsActiveFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.ProjectDependencyDAOAutoGen;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ProjectDependencyDAO extends ProjectDependencyDAOAutoGen
{

    public ProjectDependencyDAO() {
    }

    public ProjectDependencyDAO(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    public List<ProjectDependency> findAll() throws AlraNoException
    {
        // No column condition is passed; rows come back ordered by RANK ascending.
        return findOrdered(null, Collections.singletonList("RANK ASC"));
    }

    @Override
    public void postLoad(List<ProjectDependency> pos) throws AlraNoException {
        super.postLoad(pos);
        // Runs after the superclass has filled the objects, and rebuilds every target from its
        // snapshot id on each load.
        for (ProjectDependency projectDependency : pos) {
            projectDependency.setTarget(
                    VersioningContext.forSnapshot(
                            projectDependency.getTargetSnapshotId()));
        }
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<ProjectDependency> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);
        // A dependency whose target is null throws here, since its snapshot id is read without a
        // check.
        for (ProjectDependency po : pos) {
            VersioningContext context = po.getTarget();
            po.setTargetSnapshotId(context.getSnapshotId());
        }
    }

    public List<ProjectDependency> findByFilter(Filter filter) throws AlraNoException
    {
        if(filter instanceof FindByIsActiveFilter)
        {
            FindByIsActiveFilter f = (FindByIsActiveFilter)filter;
            // DAOHelper converts the flag to the character stored in IS_ACTIVE, and results keep
            // the same RANK ordering as findAll.
            return findOrdered(Collections.singletonMap("IS_ACTIVE", DAOHelper.booleanToChar(f.isActive())), Collections.singletonList("RANK ASC"));
        } else
        {
            return super.findByFilter(filter);
        }
    }
    
}
