/*
 * Subclass of the generated DAO for allowed attribute values that adds no behaviour, offering only
 * a no-argument constructor and one that passes the jdbc template on.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.dao.autogen.UserAttributeDefValueDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * DAO for allowed values for attributes.
 *
 */
public class UserAttributeDefValueDAO extends UserAttributeDefValueDAOAutoGen
{
   public UserAttributeDefValueDAO() {
   }

   public UserAttributeDefValueDAO(SimpleJdbcTemplate jdbc) {
       super(jdbc);
   }

}
