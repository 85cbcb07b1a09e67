/*
 * Answers two filters for saved searches itself and passes every other filter to the generated
 * superclass. A name filter looks up SEARCH_NAME. A user filter looks up USER_ID, or queries for
 * rows without a user when the filter's user ID is null.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.SavedSearch;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByNameFilter;
import com.alvilin.server.ejb.persistence.FindByUserIdFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.SavedSearchDAOAutoGen;

import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class SavedSearchDAO
    extends SavedSearchDAOAutoGen
{
    public SavedSearchDAO()
    {
        super();
    }

    public SavedSearchDAO( SimpleJdbcTemplate jdbc )
    {
        super( jdbc );
    }

    /* (non-Javadoc)
     * @see com.alvilin.server.ejb.persistence.dao.autogen.SavedSearchDAOAutoGen#findByFilter(com.alvilin.server.ejb.persistence.Filter)
     */
    @Override
    public List<SavedSearch> findByFilter( Filter filter )
        throws AlraNoException
    {
        if( filter instanceof FindByNameFilter )
        {
            // Matches on the search name exactly as the filter holds it.
            return find( Collections.singletonMap( "SEARCH_NAME", ( (FindByNameFilter) filter ).getName() ) );
        }
        else if( filter instanceof FindByUserIdFilter )
        {
            if( ( (FindByUserIdFilter) filter ).getUserId() == null )
            {
                // A null user ID is searched with an explicit USER_ID IS NULL condition and no
                // column map.
                return find( null, "USER_ID IS NULL" );
            }
            else
            {
                return find( Collections.singletonMap( "USER_ID", ( (FindByUserIdFilter) filter ).getUserId() ) );
            }
        }
        else
        {
            // Other filter types are left to the generated lookup.
            return super.findByFilter( filter );
        }
    }
}
