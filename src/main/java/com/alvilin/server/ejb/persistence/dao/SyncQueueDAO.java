/*
 * Looks up sync queue rows through the generated base class, adding one case to findByFilter for
 * name filters; every other filter goes to the base implementation.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.SyncQueue;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByNameFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.SyncQueueDAOAutoGen;

import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class SyncQueueDAO extends SyncQueueDAOAutoGen {

	public SyncQueueDAO() {
	}

	public SyncQueueDAO(SimpleJdbcTemplate jdbc) {
		super(jdbc);
	}

    /**
     * Handles only FindByNameFilter here, as an exact equality match.
     */
    public List<SyncQueue> findByFilter(Filter filter) throws AlraNoException {
        if (filter instanceof FindByNameFilter) {
            // the name is matched against the description column
            return find(Collections.singletonMap("DESCRIPTION", ((FindByNameFilter) filter).getName()));
        }

        return super.findByFilter(filter);
    }
}
