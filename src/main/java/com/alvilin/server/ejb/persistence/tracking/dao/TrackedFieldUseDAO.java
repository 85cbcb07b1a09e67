/*
 * Tracked-field-use data access object that adds nothing to its generated base; both constructors
 * pass straight through.
 */
package com.alvilin.server.ejb.persistence.tracking.dao;

import com.alvilin.server.ejb.persistence.tracking.dao.autogen.TrackedFieldUseDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TrackedFieldUseDAO extends TrackedFieldUseDAOAutoGen {
	public TrackedFieldUseDAO() {
	}

	public TrackedFieldUseDAO(SimpleJdbcTemplate jdbc) {
		super(jdbc);
	}

}
