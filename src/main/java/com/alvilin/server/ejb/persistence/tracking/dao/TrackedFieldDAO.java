/*
 * Tracked-field data access object that adds nothing to its generated base; both constructors
 * delegate to it.
 */
package com.alvilin.server.ejb.persistence.tracking.dao;

import com.alvilin.server.ejb.persistence.tracking.dao.autogen.TrackedFieldDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TrackedFieldDAO extends TrackedFieldDAOAutoGen {
	public TrackedFieldDAO() {
	}

	public TrackedFieldDAO(SimpleJdbcTemplate jdbc) {
		super(jdbc);
	}

}
