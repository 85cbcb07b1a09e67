/*
 * Extends the generated release DAO with a lookup of releases by snapshot id, matching the
 * SNAPSHOT_ID column exactly; every other filter type goes to the superclass.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.Release;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindBySnapshotIdFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.ReleaseDAOAutoGen;

import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ReleaseDAO extends ReleaseDAOAutoGen
{

    public ReleaseDAO() {
    }

    public ReleaseDAO(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    public List<Release> findByFilter(Filter filter) throws AlraNoException
    {
        if(filter instanceof FindBySnapshotIdFilter)
        {
            ID<POType.Snapshot> id = ((FindBySnapshotIdFilter)filter).getSnapshotId();
            // The snapshot ID object is put into the where map as it is, and the result may hold
            // several releases.
            return find(Collections.singletonMap("SNAPSHOT_ID", id), new String[0]);
        } else
        {
            return super.findByFilter(filter);
        }
    }
}
