/*
 * Concrete DAO for exit points; both constructors only delegate to the base class, which holds all
 * mapping and queries.
 */
package com.alvilin.component.exitpoint.dao;

import com.alvilin.component.exitpoint.dao.autogen.ExitPointDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ExitPointDAO extends ExitPointDAOAutoGen
{
	public ExitPointDAO()
	{
		super();
	}

	public ExitPointDAO( SimpleJdbcTemplate jdbcTemplate )
	{
		super( jdbcTemplate );
	}

}
