/*
 * Leaves its generated superclass as it is; both constructors, including the one given a
 * SimpleJdbcTemplate, just delegate to the superclass constructor.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.ResourceProcessLinkDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ResourceProcessLinkDAO
    extends ResourceProcessLinkDAOAutoGen
{
    public ResourceProcessLinkDAO()
    {
        super();
    }

    public ResourceProcessLinkDAO( SimpleJdbcTemplate jdbc )
    {
        super( jdbc );
    }
}
