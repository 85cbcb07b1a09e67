/*
 * Extends the generated repository-history DAO in four ways: an extra TARGET_ITEM_ID column, two
 * custom filter queries, a paged query read from configuration, and a cache reset on save. The
 * column name, its value, its statement binding and its read-back are added in four overrides. The
 * column is stored as the external string form of an ID and converted back when a row is read.
 * Filter queries are built as a where-map plus an order-by list and handed to findOrdered.
 * getHistoryRange formats a configured SQL template that is built once and then held in a static
 * field.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.RepositoryHistory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.core.cache.RepositoryHistoryCache;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByProjectIdFilter;
import com.alvilin.server.ejb.persistence.ImportExportSortedFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.RepositoryHistoryDAOAutoGen;
import com.alvilin.utility.db.QueryUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class RepositoryHistoryDAO
    extends RepositoryHistoryDAOAutoGen
{
    /**
     * Holds the target item ID in its external string form; it is written by addColumnValues and
     * read back in readRow.
     */
    public static final String COLUMN_NAME_TARGET_ITEM_ID = "TARGET_ITEM_ID";
    /**
     * Null until the first getHistoryRange call builds it through initQueryFormat; because it is
     * static, every instance then reuses that one format.
     */
    private static MessageFormat getHistoryRangeQueryFormat = null;

    public RepositoryHistoryDAO()
    {
        super();
    }

    public RepositoryHistoryDAO( SimpleJdbcTemplate jdbc )
    {
        super( jdbc );
    }

    @Override
    protected void readRow( RepositoryHistory po, ResultSet rs )
        throws SQLException, AlraNoException
    {
        super.readRow( po, rs );
        // The superclass reads its own columns first; this column is then read by name and turned
        // back into an ID with ID.fromExternalString.
        String externalizedId = rs.getString( COLUMN_NAME_TARGET_ITEM_ID );
        po.setTargetItemId( ID.fromExternalString( externalizedId ) );
    }

    @Override
    protected void addColumnValues( RepositoryHistory po, List<Object> values )
        throws AlraNoException
    {
        super.addColumnValues( po, values );
        // Appended after the superclass values so that it lines up with
        // COLUMN_NAME_TARGET_ITEM_ID, which addColumnNames also appends last.
        values.add( ID.toExternalString( po.getTargetItemId() ) );
    }

    /* (non-Javadoc)
     * @see com.alvilin.server.ejb.persistence.dao.autogen.RepositoryHistoryDAOAutoGen#addColumnNames(java.util.List)
     */
    @Override
    protected void addColumnNames( List<String> columnNames )
    {
        super.addColumnNames( columnNames );
        // Keep this in the same last position as the value added in addColumnValues, or names and
        // values fall out of step.
        columnNames.add( COLUMN_NAME_TARGET_ITEM_ID );
    }

    /* (non-Javadoc)
     * @see com.alvilin.server.ejb.persistence.dao.autogen.RepositoryHistoryDAOAutoGen#setStatementValue(java.sql.PreparedStatement, java.lang.Object, java.lang.String, int)
     */
    @Override
    protected void setStatementValue( PreparedStatement ps,
                                      Object value,
                                      String colName,
                                      int i )
        throws SQLException
    {
        super.setStatementValue( ps, value, colName, i );
        // The superclass binding runs first; for the target item column the value is then bound
        // again as a String, the form that addColumnValues stored.
        if( COLUMN_NAME_TARGET_ITEM_ID.equals( colName ) )
        {
            ps.setString( i, (String) value );
        }
    }

    /* (non-Javadoc)
     * @see com.alvilin.server.ejb.persistence.dao.autogen.RepositoryHistoryDAOAutoGen#findByFilter(com.alvilin.server.ejb.persistence.Filter)
     */
    @Override
    public List<RepositoryHistory> findByFilter( Filter filter )
        throws AlraNoException
    {
        // A project filter returns every history row of that project, newest first by CREATED_ON.
        if( filter instanceof FindByProjectIdFilter )
        {
            ID<POType.Project> projectId = ( (FindByProjectIdFilter) filter ).getProjectId();
            return findOrdered( Collections.singletonMap( "PROJECT_ID", projectId ),
                                Collections.singletonList( "CREATED_ON DESC" ) );
        }
        else if( filter instanceof ImportExportSortedFilter )
        {
            ImportExportSortedFilter impExpFilter = (ImportExportSortedFilter) filter;
            Map<String, Object> where = CollectionsFactory.newHashMap();

            // import (11) and export (12) action types
            ArrayList<Integer> searchAmongActionTypes = CollectionsFactory.newArrayList( 2 );
            // ACTION_TYPE starts as a list of both codes; IMPORTS and EXPORTS below overwrite that
            // key with one code, and MY_ACTIVITY keeps the list and adds the current user.
            searchAmongActionTypes
                .add( Integer.valueOf( 11 ) );
            searchAmongActionTypes
                .add( Integer.valueOf( 12 ) );
            where.put( "ACTION_TYPE", searchAmongActionTypes );

            // This switch has no default case, so any other filter type leaves only the two-code
            // ACTION_TYPE condition.
            switch( impExpFilter.getFilterType() )
            {
            case MY_ACTIVITY:
                ID<POType.User> currentUserId = SecurityDelegateFactory.getInstance().newInstance()
                    .getCurrentUserId( null );
                where.put( "CREATED_BY_USER_ID", currentUserId );
                break;
            case IMPORTS:
                where.put( "ACTION_TYPE", 11 );
                break;
            case EXPORTS:
                where.put( "ACTION_TYPE", 12 );
                break;
            }

            StringBuilder orderBy = new StringBuilder();
            // A sort type other than NAME or DATE leaves the builder empty, so only the direction
            // is appended.
            switch( impExpFilter.getSortType() )
            {
            case NAME:
                orderBy.append( "TARGET_ITEM_NAME" );
                break;
            case DATE:
                orderBy.append( "CREATED_ON" );
                break;
            }

            // Any order other than DESC sorts ascending; for example, NAME with DESC yields
            // "TARGET_ITEM_NAME DESC".
            switch( impExpFilter.getSortOrder() )
            {
            case DESC:
                orderBy.append( " DESC" );
                break;
            default:
                orderBy.append( " ASC" );
            }

            return findOrdered( Collections.unmodifiableMap( where ),
                                Collections.singletonList( orderBy.toString() ) );
        }
        else
        {
            // Filters not handled here fall back to the generated lookup.
            return super.findByFilter( filter );
        }
    }

    /**
     * Get a range of objects
     * @param n number to get
     * @param start starting place
     * @return the list of objects from start to start+n
     */
    public List<RepositoryHistory> getHistoryRange( ID<POType.Project> projectID,
                                                    int n,
                                                    int start )
    {
        if ( getHistoryRangeQueryFormat == null )
        {
            initQueryFormat();
        }

        // The array positions 0, 1 and 2 (start, n, project ID) fill the template's numbered
        // placeholders. The configured query decides how they are used, and nonNullLiteral is
        // applied to the project ID.
        Object[] args = new Object[] { QueryUtil.literal( start ), QueryUtil.literal( n ),
                QueryUtil.nonNullLiteral( ID.getDBValue( projectID ) ) };

        String query = getHistoryRangeQueryFormat.format( args );
        return jdbc.query( query, getFullRowMapper() );
    }

    private void initQueryFormat()
    {
        // The SQL text comes from the server's repository configuration, so paging behaviour is
        // set there and not in this code.
        String getHistoryRangeQuery = TWConfiguration.getInstance().getServer().getRepository()
            .getSelectHistoryRangeInProject();
        getHistoryRangeQueryFormat = StringUtilities.buildQueryMessageFormat( getHistoryRangeQuery );
    }

    @Override
    protected void preSave( ID<POType.User> userId, Collection<RepositoryHistory> pos,
                            List<Map> results )
        throws AlraNoException
    {
        super.preSave( userId, pos, results );
        for( RepositoryHistory history : pos )
        {
            // Runs after the superclass preSave and resets the cache of each saved entry's
            // project. Several entries from one project reset the same cache several times.
            RepositoryHistoryCache.getInstance().resetCache( history.getProjectId() );
        }
    }
}
