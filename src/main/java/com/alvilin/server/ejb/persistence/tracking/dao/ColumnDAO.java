/*
 * Column data access object that adds nothing to its generated base; both constructors just pass
 * through to it.
 */
package com.alvilin.server.ejb.persistence.tracking.dao;

import com.alvilin.server.ejb.persistence.tracking.dao.autogen.ColumnDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ColumnDAO extends ColumnDAOAutoGen {
	public ColumnDAO() {
	}

	public ColumnDAO(SimpleJdbcTemplate jdbc) {
		super(jdbc);
	}

}
