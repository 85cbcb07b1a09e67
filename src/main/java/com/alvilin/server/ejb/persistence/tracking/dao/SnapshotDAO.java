/*
 * Snapshot data access object that adds nothing to its generated base; both constructors pass
 * straight through.
 */
package com.alvilin.server.ejb.persistence.tracking.dao;

import com.alvilin.server.ejb.persistence.tracking.dao.autogen.SnapshotDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class SnapshotDAO extends SnapshotDAOAutoGen {
	public SnapshotDAO() {
	}

	public SnapshotDAO(SimpleJdbcTemplate jdbc) {
		super(jdbc);
	}

}
