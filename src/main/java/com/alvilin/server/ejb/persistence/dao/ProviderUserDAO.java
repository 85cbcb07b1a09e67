/*
 * Adds a name lookup for provider users to the generated DAO, matching the USER_NAME column
 * exactly and passing every other filter type to the superclass.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.ProviderUser;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByNameFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.ProviderUserDAOAutoGen;

import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ProviderUserDAO extends ProviderUserDAOAutoGen {

    public ProviderUserDAO() {
        super();
    }

    public ProviderUserDAO(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public List<ProviderUser> findByFilter(Filter filter) throws AlraNoException {
        if (filter instanceof FindByNameFilter) {
            FindByNameFilter findByNameFilter = (FindByNameFilter) filter;
            // Exact match on USER_NAME, returned as a list, so several rows sharing one name all
            // come back.
            return find(Collections.singletonMap("USER_NAME", findByNameFilter.getName()), new String[0]);
        }
        return super.findByFilter(filter);
    }
}
