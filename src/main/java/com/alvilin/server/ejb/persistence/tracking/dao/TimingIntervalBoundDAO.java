/*
 * Timing-interval-bound data access object that adds nothing to its generated base; both
 * constructors simply delegate to it.
 */
package com.alvilin.server.ejb.persistence.tracking.dao;

import com.alvilin.server.ejb.persistence.tracking.dao.autogen.TimingIntervalBoundDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TimingIntervalBoundDAO extends TimingIntervalBoundDAOAutoGen {
	public TimingIntervalBoundDAO() {
	}

	public TimingIntervalBoundDAO(SimpleJdbcTemplate jdbc) {
		super(jdbc);
	}
}
