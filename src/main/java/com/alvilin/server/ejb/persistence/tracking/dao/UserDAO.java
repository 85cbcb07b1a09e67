/*
 * Turns a name filter into an equality query on one column of the user table. Every other filter
 * falls through to the parent class's findByFilter.
 */
package com.alvilin.server.ejb.persistence.tracking.dao;

import com.alvilin.client.persistence.tracking.User;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByNameFilter;
import com.alvilin.server.ejb.persistence.tracking.dao.autogen.UserDAOAutoGen;

import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class UserDAO extends UserDAOAutoGen
{

    public UserDAO()
    {
    }
    
    public UserDAO(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    @Override
    public List<User> findByFilter(Filter filter) throws AlraNoException
    {
        // Name lookups match on the USER_NAME column.
        if (filter instanceof FindByNameFilter)
        {
            // No sort column is given here, unlike an ordered lookup, so the order of users
            // sharing a name is whatever the inherited find returns.
            return this.find(
                Collections.singletonMap("USER_NAME", (Object) ((FindByNameFilter) filter).getName()),
                new String[0]);
        }
        return super.findByFilter(filter);
    }

}
