/*
 * Adds exact and case-insensitive name lookups to the generated user DAO; other filters go to the
 * superclass.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.User;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByNameCaseInsensitiveFilter;
import com.alvilin.server.ejb.persistence.FindByNameFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.UserDAOAutoGen;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class UserDAO extends UserDAOAutoGen
{
   public UserDAO() {
   }

   public UserDAO(SimpleJdbcTemplate jdbc) {
       super(jdbc);
   }

    public List<User> findByFilter(Filter filter) throws AlraNoException {
        if (filter instanceof FindByNameFilter) {
            return find(Collections.singletonMap("USER_NAME", (Object) ((FindByNameFilter) filter).getName()));
        } else if (filter instanceof FindByNameCaseInsensitiveFilter) {
            // The column key is built by formatting the configured case-conversion SQL pattern
            // with USER_NAME as argument {0}. The name is upper-cased in Java, so the match
            // ignores case only if that pattern upper-cases the column.
            return find(Collections.singletonMap(MessageFormat.format(TWConfiguration.getInstance().getServer().getSqlWhere().getCaseConvert(), "USER_NAME"), (Object) ((FindByNameCaseInsensitiveFilter) filter).getName().toUpperCase()));

        } else
            return super.findByFilter(filter);
    }
}
