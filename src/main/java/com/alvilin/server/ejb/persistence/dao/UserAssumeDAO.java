/*
 * Lets FindByUsersFilter queries run against the generated user-assume DAO by turning whichever of
 * the filter's two ids are set into column equality conditions; any other filter goes to the
 * superclass.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.FindByUsersFilter;
import com.alvilin.client.persistence.UserAssume;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.dao.autogen.UserAssumeDAOAutoGen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class UserAssumeDAO extends UserAssumeDAOAutoGen {

    public UserAssumeDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    public List<UserAssume> findByFilter(Filter filter) throws AlraNoException {
        if (filter instanceof FindByUsersFilter) {
            FindByUsersFilter fl = (FindByUsersFilter) filter;
            Map<String, ID> params = new HashMap<String, ID>();
            // Each id is added only when it is set, so a filter with both ids null yields an empty
            // map. What find does with no conditions is up to the superclass.
            if (fl.getUserId() != null) {
                params.put("USER_ID", fl.getUserId());
            }
            if (fl.getUserAssumeId() != null) {
                params.put("ASSUMED_USER_ID", fl.getUserAssumeId());
            }
            return find(params);
        }
        return super.findByFilter(filter);
    }
}
