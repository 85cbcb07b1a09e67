/*
 * Lets breakpoints be looked up by user. A FindByUserIdFilter becomes an equality match on
 * USER_ID, and every other filter goes to the generated base class.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.Breakpoint;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByUserIdFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.BreakpointDAOAutoGen;

import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class BreakpointDAO extends BreakpointDAOAutoGen {
    public BreakpointDAO() {
    }

    public BreakpointDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    @Override
    public List<Breakpoint> findByFilter(Filter filter) throws AlraNoException {
        if (filter instanceof FindByUserIdFilter) {
            // No ordering is requested, so results come back in whatever order the base find
            // gives.
            return find(Collections.singletonMap("USER_ID", ((FindByUserIdFilter)filter).getUserId()));
        }
        return super.findByFilter(filter);
    }
}
