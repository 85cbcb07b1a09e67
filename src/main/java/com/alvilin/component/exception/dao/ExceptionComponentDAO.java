/*
 * Concrete DAO for exception components; both constructors only delegate to the base class, which
 * holds all table mapping and queries.
 */
package com.alvilin.component.exception.dao;

import com.alvilin.component.exception.dao.autogen.ExceptionComponentDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ExceptionComponentDAO extends ExceptionComponentDAOAutoGen
{
	public ExceptionComponentDAO()
	{
		super();
	}

	public ExceptionComponentDAO( SimpleJdbcTemplate jdbcTemplate )
	{
		super( jdbcTemplate );
	}

}
