/*
 * Concrete invoke-UCA DAO with all behaviour inherited; its implicit super() call takes
 * registry-supplied dependencies, while the other constructor passes them in explicitly.
 */
package com.alvilin.component.invokeuca.dao;

import com.alvilin.component.invokeuca.dao.autogen.InvokeUcaComponentDAOAutoGen;
import com.alvilin.server.ejb.persistence.dao.ParameterMappingDAO;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class InvokeUcaComponentDAO extends InvokeUcaComponentDAOAutoGen
{
	public InvokeUcaComponentDAO()
	{
	}

	public InvokeUcaComponentDAO(SimpleJdbcTemplate jdbcTemplate, ParameterMappingDAO parameterMappingDAO)
	{
		super(jdbcTemplate, parameterMappingDAO);
	}
}
