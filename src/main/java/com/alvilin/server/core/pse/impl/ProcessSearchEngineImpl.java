package com.alvilin.server.core.pse.impl;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.UserPreference;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.data.api.QueryResultWithCount;
import com.alvilin.data.query.Constraint;
import com.alvilin.logger.WLELoggerConstants;
import com.alvilin.psapi.data.BusinessDataType;
import com.alvilin.psapi.data.BusinessDataUtil;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.SearchConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.core.pse.ProcessSearchEngine;
import com.alvilin.server.core.pse.ProcessSearchEngineContext;
import com.alvilin.server.core.pse.ProcessSearchPermission;
import com.alvilin.utility.db.DatabaseType;
import com.alvilin.utility.db.QueryHelper;
import com.alvilin.utility.db.SqlColumn;
import com.alvilin.utility.db.SqlQuery;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * <p/>
 * Provides the capability to quickly search for process instances and tasks
 * using criteria constraint comparisons against data referenced by a BPD
 * or against base data managed by the server.
 * </p>
 * Classes involved:
 * ProcessSearchEngine               - used to search all process engine data
 * ProcessSearchQueryEngine          - used by ProcessSearchEngine to prepare queries
 * ProcessSearchSchema               - configuration information for generating schema for a ProcessSearchEngine
 * PivotTableUtils                   - used to detect what variable names are supported by pivot searching
 * </p>
 */
public class ProcessSearchEngineImpl implements ProcessSearchEngine, SearchConstants
{
    /**
     * logger
     */
    private static final Logger logger = Logger.getLogger(WLELoggerConstants.WLE_LOGGER,"WLEPIIMessages");

    /**
     * class name, used by logger
     */
    private static final String CLASS_NAME = ProcessSearchEngineImpl.class.getName();

    /**
     * config
     */
    private ProcessSearchEngineConfig config;

    /**
     * context
     */
    private ProcessSearchEngineContext context;

    /**
     * dbType
     */
    private DatabaseType dbType;

    /**
     * process search schema
     */
    private ProcessSearchSchema schema;

    /**
     * Query engine
     */
    private ProcessSearchQueryEngine queryEngine;

    /**
     * Constructor with database connection configuration.
     * @param config configuration parameters (database, table schema, etc...)
     * @param context context to frameworks provided by Alrano
     * @throws AlraNoException
     */
    public ProcessSearchEngineImpl(ProcessSearchEngineConfig config, ProcessSearchEngineContext context) throws AlraNoException
    {
        this.config = config;
        this.context = context;

        this.dbType = context.getDatabaseType();
        // The schema uses the database type and table qualifier from the config, and the query
        // engine built below shares this same schema.
        this.schema = new ProcessSearchSchema(dbType, config.getTableQualifier());

        queryEngine = new ProcessSearchQueryEngine(config, schema, context);

    }

    /**
     * Get the configuration used to instantiate this search engine.
     * @return the configuration used to instantiate this search engine.
     */
    public ProcessSearchEngineConfig getConfig()
    {
        return config;
    }

    public ProcessSearchEngineContext getContext()
    {
        return context;
    }

    // Run queries without filters
    
    /**
     * Execute a query.
     * @param query - Query to execute
     * @param userId - user for execution of the query
     * @param startIndex - First record to return
     * @param endIndex - Last record to return
     * @param userPreference - userPreference for adjusting timezones if needed
     * @param autoFilterByCurrentUser - indicates if automatic ownership filters for non-admin should be applied
     * @throws AlraNoException 
     * @return list of process info
     */
    public QueryResultWithCount executeQuery(Query query, ID<POType.User> userId, int startIndex, int endIndex, UserPreference userPreference, boolean autoFilterByCurrentUser)
        throws AlraNoException
    {
        return executeQuery(query, Collections.<Constraint>emptyList(), userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser);
    }

    // Run queries with filters
    
    /**
     * Executes the query with additional filtering constraints.  Additional processing options
     * including pagination can be provided to control additional processing of results.
     *
     * @param query - Query to execute
     * @param filterOptions - Filters to us in addition to constraints built into the query
     * @param userId - user for execution of the query
     * @param startIndex - First record to return
     * @param endIndex - Last record to return
     * @param userPreference - userPreference for adjusting timezones if needed
     * @param autoFilterByCurrentUser - indicates if automatic ownership filters for non-admin should be applied
     * @return list of process info
     * @throws AlraNoException 
     */
    public QueryResultWithCount executeQuery(Query query, List<Constraint> filterOptions, ID<POType.User> userId, int startIndex, int endIndex, UserPreference userPreference, boolean autoFilterByCurrentUser)
        throws AlraNoException
    {
        ProcessSearchQueryEngine.PreparedQuery preparedQuery = queryEngine.prepareQuery(query, filterOptions, userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser);
        // The result pairs the row maps with a pair holding the count and whether the count limit
        // was reached.
        Pair<List<Map<String, Object>>, Pair<Integer, Boolean>> results = executeSearchQuery(preparedQuery, userPreference);
        return new QueryResultWithCount(results.getSecond().getFirst(), results.getFirst(), results.getSecond().getSecond());
    }

    /**
     * @see ProcessSearchEngine#executeCountQuery(com.alvilin.psapi.data.Query, java.util.List, com.alvilin.client.persistence.common.ID, int, int, com.alvilin.core.UserPreference, boolean)
     */
    public int executeCountQuery(Query query, List<Constraint> filterOptions, ID<POType.User> userId, int startIndex, int endIndex, UserPreference userPreference, boolean autoFilterByCurrentUser) throws AlraNoException
    {
        ProcessSearchQueryEngine.PreparedQuery preparedQuery = queryEngine.prepareQuery(query, filterOptions, userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser);
        int count = 0;
        // When the prepared query does not use a count query, 0 is returned and no SQL is run.
        if (preparedQuery.isCountQueryUsed())
        {
            count = executeCountQuery(preparedQuery);
        }
        return count;
    }

    // Query execution

    /**
     * Executes the query and return results
     * @param preparedQuery - query to execute
     * @param userPreference - userPreference for adjusting timezones if needed 
     * @return Pair of process info and metadata about the results
     * @throws AlraNoException 
     */
    private Pair<List<Map<String, Object>>, Pair<Integer, Boolean>> executeSearchQuery(final ProcessSearchQueryEngine.PreparedQuery preparedQuery, final UserPreference userPreference) throws AlraNoException
    {
        final SqlQuery query = preparedQuery.getQuery();
        final List<String> propertyNames = preparedQuery.getPropertyNames();
        int startIndex = preparedQuery.getStartIndex();
        int endIndex = preparedQuery.getEndIndex();

        final String METHOD_NAME = "executeSearchQuery";

        // check permissions of current user to run this query
        if (!checkPermissions(preparedQuery.getPermissions()))
        {
            return new Pair<List<Map<String, Object>>, Pair<Integer, Boolean>>(Collections.<Map<String, Object>>emptyList(), new Pair<Integer, Boolean>(0, false));
        }

        // get results window
        if (startIndex < 0)
        {
            startIndex = 0;
        }
        // An end before start, such as -1, means no upper bound.
        if (endIndex < startIndex)
        {
            endIndex = Integer.MAX_VALUE;
        }
        final int start = startIndex;
        final int end = endIndex;

        // result arr information
        final Pair<List<Map<String, Object>>, Pair<Integer, Boolean>> results = new Pair<List<Map<String, Object>>, Pair<Integer, Boolean>>(new ArrayList<Map<String, Object>>(Math.min(end - start, 200)), null);
        final List<BigDecimal> bpdInstanceIds = new ArrayList<BigDecimal>(Math.min(end - start, 200));


        // debug info
        String sql = query.toString();
        if (logger.isLoggable(Level.FINE))
        {
            logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "executeQuery: query is\n" + sql);
        }

        // create value extractors for each property names
        final List<Pair<String, ResultSetValueExtractor>> valueExtractors = new ArrayList<Pair<String, ResultSetValueExtractor>>(propertyNames.size());
        for (String propertyName : propertyNames)
        {
            // handle business data specially
            if (propertyName.startsWith("businessData."))
            {
                if (query.hasUniqueIdForName(propertyName))
                {
                    String columnName = query.nameToUniqueId(propertyName);
                    BusinessDataType type = BusinessDataUtil.extractBDTypeFromName(propertyName);
                    valueExtractors.add(new Pair<String, ResultSetValueExtractor>(propertyName, new BusinessDataResultSetValueExtractor(columnName, type)));
                }
                else
                {
                    throw new IllegalStateException("The saved search propertyName '" + propertyName + "' is not registered. " +
                    		"Please check that the variable is available in search and that the variable property exists.");
                }
            }
            // handle taskNarrative, read as text from the result set
            else if (propertyName.equals("taskNarrative"))
            {
                valueExtractors.add(new Pair<String, ResultSetValueExtractor>("taskNarrative", new TextResultSetValueExtractor("taskNarrative")));
            }
            // handle bpdReference, resolved through the context
            else if (propertyName.equals("bpdReference"))
            {
                valueExtractors.add(new Pair<String, ResultSetValueExtractor>("bpdReference", new BPDRTReferenceExtractor(context)));
            }
            // handle taskServiceRef, resolved through the context
            else if (propertyName.equals("taskServiceRef"))
            {
                valueExtractors.add(new Pair<String, ResultSetValueExtractor>("taskServiceRef", new ServiceRTReferenceExtractor(context)));
            }
            else
            {
                SqlColumn column = schema.getColumns().get(propertyName);

                String columnName = propertyName;

                // if we're using a pivot table then bdt columns are done a little bit differently
                if (config.isUsePivotTable()) {
                    columnName = PivotTableUtils.pivotColumnNameFromPropertyName(propertyName);
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("Pivot table: propertyName = " + propertyName + ", columnName = " + columnName);
                    }

                    // if the column name is not null then we have a bdt column
                    if (columnName != null)
                    {
                        columnName = dbAliasForColumnName(columnName);
                        BusinessDataType type = BusinessDataUtil.extractBDTypeFromName(propertyName);
                        valueExtractors.add(new Pair<String, ResultSetValueExtractor>(propertyName, new BusinessDataResultSetValueExtractor(columnName, type)));
                        // The extractor is already added, so skip the schema column lookup and the
                        // date check below.
                        continue;
                    } else {
                        // column name was null so we don't really have a bizdata property here
                        columnName = propertyName;
                    }

                }

                // handle timezones for date objects
                if (column.getSqlType() == Types.DATE)
                {
                    valueExtractors.add(new Pair<String, ResultSetValueExtractor>(propertyName, new DateResultSetValueExtractor(columnName, userPreference)));
                }
                else
                {
                    valueExtractors.add(new Pair<String, ResultSetValueExtractor>(propertyName, new DefaultResultSetValueExtractor(columnName)));
                }
            }
        }

        // execute query
        getJdbcTemplate().getJdbcOperations().execute(new ConnectionCallback()
        {
            public Object doInConnection(Connection connection) throws SQLException, DataAccessException
            {
                try
                {
                    // On MSSQL this makes concatenation with NULL give the other operand instead
                    // of NULL for the duration of this query.
                    prepareConnectionSettings(connection);

                    Statement st = connection.createStatement();
                    try
                    {
                        ResultSet rs = st.executeQuery(query.toString());
                        try
                        {
                            readResults(rs, preparedQuery.getObjectType(), results, bpdInstanceIds, valueExtractors, start, end);
                        }
                        catch (IOException ex)
                        {
                            // doInConnection may only throw SQLException or DataAccessException,
                            // so checked exceptions from reading are wrapped as runtime
                            // exceptions.
                            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
                        }
                        catch (AlraNoException ex)
                        {
                            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
                        }
                        finally
                        {
                            rs.close();
                        }
                    }
                    finally
                    {
                        st.close();
                    }
                }
                finally
                {
                    // This restore runs in a finally block so the connection goes back with its
                    // setting reset even when the query or reading fails.
                    restoreConnectionSettings(connection);
                }
                return null;
            }
        });

        return results;
    }

    // number of results after which reading the result set stops counting
    private static final int MAX_RESULTS = TWConfiguration.getInstance().getServer().getProcessSearchEngineCountOptimization();

    /**
     * Count the number of rows matching a query
     * @param preparedQuery - query to execute
     * @return number of processes returned
     * @throws AlraNoException 
     */
    private int executeCountQuery(ProcessSearchQueryEngine.PreparedQuery preparedQuery) throws AlraNoException
    {
        return executeCountQuery(preparedQuery.getCountQuery(), preparedQuery.getObjectType(), preparedQuery.getConstraints());
    }

    // Result set processing

    /**
     * Process the SQL result set and construct a results array.
     * @param rs - Sql result set to read
     * @param objectType - either Task or Instance
     * @param results - Array to place results
     * @param bpdInstanceIds - list of bpd instance ids
     * @param valueExtractors - to read meta-data from SQL result set
     * @param start - first row to read
     * @param end - last row to read
     * @throws SQLException 
     * @throws IOException 
     * @throws AlraNoException 
     */
    private void readResults(ResultSet rs, String objectType, Pair<List<Map<String,Object>>, Pair<Integer, Boolean>> results, List<BigDecimal> bpdInstanceIds, List<Pair<String, ResultSetValueExtractor>> valueExtractors, int start, int end)
        throws SQLException, IOException, AlraNoException
    {
        // catch sets of rows with the same bpd instance id when searching by instance, so we don't return duplicates
        Set<Long> visitedInstances = new TreeSet<Long>();
        boolean byInstance = "Instance".equals(objectType);

        int count = 0;
        boolean countLimitExceeded = false;
        // Reading stops once count reaches this value. For example, with a count optimization of
        // 1000 and end 49, the limit is 999, so up to 1000 distinct rows are counted even though
        // only rows 0 to 49 are returned. If end is beyond the optimization, the whole requested
        // window is still read.
        int exitCounter = Math.max(MAX_RESULTS - 1, end); // we can break out of the while loop when have MAX_RESULTS good (non-duplicate) results, 
                                                          // or at the end of all results.
        while (rs.next())
        {
            // The query must put the BPD instance id in the first column; it is read by position
            // here, before any named column, and drives both duplicate removal and the returned id
            // list.
            long bpdInstanceId = rs.getLong(1);     // the first column holds the bpd instance id
            // When searching by instance, several rows can share one instance id, for example one
            // per task. Only the first row seen for each id is kept, and skipped rows do not
            // advance the count, so start and end index distinct instances rather than raw rows.
            if (byInstance && !visitedInstances.add(bpdInstanceId))   // if we already have the instance, skip ahead to the next row
            {
                continue;
            }

            // count is greater than or equal to start and less than or equal to end
            if (count >= start && count <= end)
            {
                // make a map of properties for each row
                Map<String, Object> propertyValues = readRow(rs, valueExtractors);
                results.getFirst().add(propertyValues);
                bpdInstanceIds.add(new BigDecimal(bpdInstanceId));
            }

            // Below the limit the row is simply counted. At the limit, one more row is fetched
            // only to learn whether more data exists, and reading then stops.
            if (count < exitCounter)
            {
                count++;
            }
            else
            {
                // This extra fetch consumes a row without reading it; it only sets the flag
                // telling the caller that count is a lower bound rather than the exact total.
                if (rs.next())
                {
                    countLimitExceeded = true;
                }
                else   // we're done
                {
                    countLimitExceeded = false;
                }
                // Count the row at the limit itself so that, for example, a limit of 999 reports a
                // count of 1000.
                count++;
                break;
            }
        }

        // The count is the number of distinct rows read, capped by the limit, not necessarily the
        // total number of matches; the flag says whether the cap cut reading short.
        results.setSecond(new Pair<Integer, Boolean>(count, countLimitExceeded));
    }

    /**
     * Read row of a SQL result set
     * @param rs - SQL result set
     * @param valueExtractors - to read meta-data from SQL result set
     * @return map of type property name and properties from current row in SQL result set
     * @throws SQLException 
     * @throws IOException 
     * @throws AlraNoException 
     */
    private Map<String, Object> readRow(ResultSet rs, List<Pair<String, ResultSetValueExtractor>> valueExtractors) throws SQLException, IOException, AlraNoException
    {
        // A TreeMap keeps each row's properties sorted by name. Each extractor reads its column
        // from the current row, so this must run before the cursor moves.
        Map<String, Object> propertyValues = new TreeMap<String, Object>();
        for (Pair<String, ResultSetValueExtractor> entry : valueExtractors)
        {
            String propertyName = entry.getFirst();
            ResultSetValueExtractor ve = entry.getSecond();
            Object value = ve.getValue(rs);
            propertyValues.put(propertyName, value);
        }
        return propertyValues;
    }

    /**
     * Count the number of rows matching a query
     * @param query - query to run
     * @param objectType type of object querying
     * @param constraints to query
     * @return number of process instances or tasks
     * @throws AlraNoException 
     */
    private int executeCountQuery(SqlQuery query, String objectType, List<Constraint> constraints) throws AlraNoException
    {
        final String METHOD_NAME = "executeCountQuery";


        String sql = query.toString();
        if (logger.isLoggable(Level.FINE))
        {
            logger.logp(Level.FINE, CLASS_NAME, "executeCountQuery", "executeCountQuery: query is\n" + sql);
        }

        // The count query is expected to return one row whose first column is the count. Extra
        // rows are ignored, and no rows is an error.
        List<Integer> result = getJdbcTemplate().query(sql, RowMappers.intExtractor(1));
        if (result.isEmpty())
        {
            throw new AlraNoException("count query returned no rows");
        }
        else
        {
            return result.get(0);
        }
    }

    /**
     * Checks if we have permission to view the processes / tasks in the result set
     * @param permissions - permissions of user executing query
     * @return true if the permissions are acceptable
     * @throws AlraNoException 
     */
    private boolean checkPermissions(List<ProcessSearchPermission> permissions) throws AlraNoException
    {
        return context.checkPermissions(permissions);
    }

    /**
     * Prepare SQL settings for this connection
     * @param con - connection to configure
     * @throws SQLException 
     */
    private void prepareConnectionSettings(Connection con) throws SQLException
    {
        if (dbType == DatabaseType.MSSQL)
        {
            Statement st = con.createStatement();
            try
            {
                st.execute("SET CONCAT_NULL_YIELDS_NULL OFF;");
            }
            finally
            {
                // A failure closing the statement is ignored so it cannot hide the result of the
                // SET command.
                try
                {
                    if (st != null)
                        st.close();
                }
                catch (SQLException ex)
                {
                    // ignore
                }
            }
        }
    }

    /**
     * Restores SQL settings for this connection
     * @param con - connection to configure
     * @throws SQLException 
     */
    private void restoreConnectionSettings(Connection con) throws SQLException
    {
        if (dbType == DatabaseType.MSSQL)
        {
            Statement st = con.createStatement();
            try
            {
                // This puts the MSSQL session back to NULL concatenation yielding NULL once the
                // search is done.
                st.execute("SET CONCAT_NULL_YIELDS_NULL ON;");
            }
            finally
            {
                try
                {
                    if (st != null)
                        st.close();
                }
                catch (SQLException ex)
                {
                    // ignore
                }
            }
        }
    }



    /**
     * Get JDBC template for accessing database
     *
     * @return JDBC template for database
     * @throws AlraNoException 
     */
    private SimpleJdbcTemplate getJdbcTemplate() throws AlraNoException
    {
        return context.getJdbcTemplate();
    }
    
    // DbAlias
    
    public static String dbAliasForColumnName(String columnName)
    {
        // Long names are cut to 28 characters so that, with the two-character prefix, the alias is
        // at most 30 characters. For example, a 40-character name becomes "PS" plus its first 28
        // characters. Two names that share their first 28 characters map to the same alias.
        if (columnName.length() > 28)
        {
            columnName = columnName.substring(0, 28); // keep the prefixed alias within 30 characters
        }
        return "PS"+columnName;
    }

    // Result set value extractors
    
    /**
     * Base class of objects that can get values out of a result set
     */
    private static abstract class ResultSetValueExtractor
    {
        /**
         * Get value from result set
         * @param rs - result set
         * @return Object - the value
         * @throws SQLException 
         * @throws IOException 
         * @throws AlraNoException 
         */
        public abstract Object getValue(ResultSet rs) throws SQLException, IOException, AlraNoException;
    }

    /**
     * Base class of objects that have field names that are extracted from result set
     */
    private static abstract class FieldNameResultSetValueExtractor extends ResultSetValueExtractor
    {
        /**
         * name of field to be extracted
         */
        protected String name;

        /**
         * Construct the extractor
         * @param name of field in SQL result set
         */
        public FieldNameResultSetValueExtractor(String name)
        {
            this.name = name;
        }
    }

    /**
     * Class used to extract simple 'raw' fields from the result set into objects
     * By default the data type depends on the columns type in the database
     */
    private static class DefaultResultSetValueExtractor extends FieldNameResultSetValueExtractor
    {
        /**
         * Construct the extractor
         * @param name of field in SQL result set
         */
        public DefaultResultSetValueExtractor(String name)
        {
            super(name);
            
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("DefaultResultSetValueExtractor: name=" + name);
            }
        }

        /**
         * Reads field from result set, returning default type
         * @param rs result set
         * @return Object gotten from result set
         * @throws SQLException
         * @throws IOException
         */
        public Object getValue(ResultSet rs) throws SQLException, IOException, AlraNoException
        {
            return rs.getObject(name);
        }

        /** toString */
        public String toString()
        {
            return "DefaultResultSetValueExtractor[" + this.name + "]";
        }
    }

    /**
     * Class used to extract text fields from result set into String objects
     */
    private static class TextResultSetValueExtractor extends FieldNameResultSetValueExtractor
    {
        /**
         * Construct extractor
         * @param name of field in SQL result set
         */
        public TextResultSetValueExtractor(String name)
        {
            super(name);
        }

        /**
         * Reads string from result set
         * @param rs result set
         * @return Object gotten from result set
         * @throws SQLException
         * @throws IOException
         */
        public Object getValue(ResultSet rs) throws SQLException, IOException, AlraNoException
        {
            InputStream in = rs.getBinaryStream(name);
            // This column is read as a binary stream and turned into a string, instead of using
            // getString.
            return QueryHelper.byteArrayToString(QueryHelper.streamToBytes(in));
        }

        /** toString */
        public String toString()
        {
            return "TextResultSetValueExtractor[" + this.name + "]";
        }
    }

    /**
     * Class used to extract dates that will be converted to local time before
     * being delivered to client.
     */
    private static class DateResultSetValueExtractor extends FieldNameResultSetValueExtractor
    {
        private UserPreference userPreference = null;

        /**
         * Construct the extractor
         * @param name of field in SQL result set
         * @param userPreference userPreference of current locale (timezone is important here)
         */
        public DateResultSetValueExtractor(String name, UserPreference userPreference)
        {
            super(name);
            this.userPreference = userPreference;
        }

        /**
         * Reads dates from result set
         * @param rs result set
         * @return Object gotten from result set
         * @throws SQLException
         * @throws IOException
         */
        public Object getValue(ResultSet rs) throws SQLException, IOException, AlraNoException
        {
            Object value = QueryHelper.timestampToDate( rs.getTimestamp( name ) );
            // Null dates and a missing preference are returned unchanged. Otherwise the time is
            // moved from server time to the user's zone only when the two zones differ.
            if( value != null && userPreference != null )
            {
                if( !TimeZone.getDefault().equals( userPreference.getTimeZone() ) )
                {
                    // Convert to GMT first, then from GMT to the user's zone; the result is
                    // returned as a Date.
                    value = UtilityAllCore.local2GMT( (Date)value );
                    value = UtilityAllCore.GMT2local( (Date)value, userPreference.getTimeZone() ).getTime();
                }
            }
            return value;
        }

        /** toString */
        public String toString()
        {
            return "DateResultSetValueExtractor[" + this.name + ", userPreference=" + this.userPreference + "]";
        }
    }

    /**
     * Base class of value extractors for dynamic business data
     */
    private static abstract class BusinessDataResultSetValueExtractorBase extends ResultSetValueExtractor
    {
        /**
         * name of column
         */
        protected final String columnName;

        /**
         * construct base value extractor
         * @param columnName
         */
        protected BusinessDataResultSetValueExtractorBase(String columnName)
        {
            this.columnName = columnName;
        }
    }

    /**
     * Class used to extract dynamic BDT defined in BPMs
     */
    private static class BusinessDataResultSetValueExtractor extends BusinessDataResultSetValueExtractorBase
    {
        /** Business data type */
        private final BusinessDataType type;

        /**
         * type value extracotr
         */
        private ResultSetValueExtractor extractor;

        /**
         * Construct value extractory
         * @param columnName
         * @param type
         */
        public BusinessDataResultSetValueExtractor(String columnName, BusinessDataType type)
        {
            super(columnName);
            this.type = type;

            BusinessDataType baseType;
            // A custom type is read according to its base type, so a custom type over INTEGER uses
            // the integer extractor.
            if (type.isCustomType())
            {
                baseType = type.getBaseType();
            }
            else
            {
                baseType = type;
            }

            if (BusinessDataType.BOOLEAN.equals(baseType))
            {
                extractor = new BooleanValueExtractor(columnName);
            }
            else if (BusinessDataType.STRING.equals(baseType))
            {
                extractor = new StringValueExtractor(columnName);
            }
            else if (BusinessDataType.DECIMAL.equals(baseType))
            {
                extractor = new DecimalValueExtractor(columnName);
            }
            else if (BusinessDataType.INTEGER.equals(baseType))
            {
                extractor = new IntegerValueExtractor(columnName);
            }
            else if (BusinessDataType.DATE.equals(baseType))
            {
                extractor = new DateTimeValueExtractor(columnName);
            }
            else if (BusinessDataType.TIME.equals(baseType))
            {
                extractor = new DateTimeValueExtractor(columnName);
            }
            else
            {
                extractor = new StringValueExtractor(columnName);
            }
        }

        public Object getValue(ResultSet rs) throws SQLException, IOException, AlraNoException
        {
            return extractor.getValue(rs);
        }

        /** toString */
        public String toString()
        {
            return "BusinessDataResultSetValueExtractor["+
                    "columnName="+columnName+
                    ", type="+type+
                    "]";
        }

        /**
         * Extractor for boolean values
         */
        private static class BooleanValueExtractor extends BusinessDataResultSetValueExtractorBase
        {
            /**
             * Constructor
             * @param columnName
             */
            public BooleanValueExtractor(String columnName)
            {
                super(columnName);
            }

            public Object getValue(ResultSet rs) throws SQLException, IOException, AlraNoException
            {
                // getInt returns 0 for SQL NULL, so wasNull must be checked straight after the
                // read to tell NULL from false. Only 1 maps to true, and any other non-null value
                // maps to false.
                int intValue = rs.getInt(columnName);
                return rs.wasNull()?null:(intValue == 1)?Boolean.TRUE:Boolean.FALSE;
            }
        }

        /**
         * String value extractor
         */
        private static class StringValueExtractor extends BusinessDataResultSetValueExtractorBase
        {
            /**
             * Constructor
             * @param columnName
             */
            public StringValueExtractor(String columnName)
            {
                super(columnName);
            }

            public Object getValue(ResultSet rs) throws SQLException, IOException, AlraNoException
            {
                return  rs.getString(columnName);
            }
        }

        /**
         * Extractor for integer values
         */
        private static class IntegerValueExtractor extends BusinessDataResultSetValueExtractorBase
        {
            /**
             * Constructor
             * @param columnName
             */
            public IntegerValueExtractor(String columnName)
            {
                super(columnName);
            }

            public Object getValue(ResultSet rs) throws SQLException, IOException, AlraNoException
            {
                // As with booleans, wasNull separates SQL NULL from a stored 0.
                int intvalue = rs.getInt(columnName);
                return rs.wasNull()?null:intvalue;
            }
        }

        /**
         * Extractor for decimal values
         */
        private static class DecimalValueExtractor extends BusinessDataResultSetValueExtractorBase
        {
            /**
             * Constructor
             * @param columnName
             */
            public DecimalValueExtractor(String columnName)
            {
                super(columnName);
            }

            public Object getValue(ResultSet rs) throws SQLException, IOException, AlraNoException
            {
                return rs.getBigDecimal(columnName);
            }
        }

        /**
         * Extractor for date and time values
         */
        private static class DateTimeValueExtractor extends BusinessDataResultSetValueExtractorBase
        {
            /**
             * Constructor
             * @param columnName
             */
            public DateTimeValueExtractor(String columnName)
            {
                super(columnName);
            }

            public Object getValue(ResultSet rs) throws SQLException, IOException, AlraNoException
            {
                return QueryHelper.timestampToDate(rs.getTimestamp(columnName));
            }
        }
    }

    /**
     * Extracts the references to RTReferences to the BPDs from the result set.
     */
    private static class BPDRTReferenceExtractor extends ResultSetValueExtractor
    {
        /**
         * process search engine context, needed to convert references into executable objects
         */
        private ProcessSearchEngineContext context;

        /**
         * constructor
         * @param context
         */
        protected BPDRTReferenceExtractor(ProcessSearchEngineContext context)
        {
            super();
            this.context = context;
        }

        /**
         * Extract RTReference
         * @param rs result set
         * @return Object gotten from result seet
         * @throws SQLException
         * @throws IOException
         * @throws AlraNoException
         */
        public Object getValue(ResultSet rs) throws SQLException, IOException, AlraNoException
        {
            // The column holds an RTReference id, which the context resolves to a reference that
            // is then cast to the BPD type.
            return POType.BPD.cast(context.getReferenceForRTReferenceId(
                    ID.get(POType.RTReference, rs.getBigDecimal("bpdReference"))));
        }
    }

    /**
     * Extractor of service BO reference property
     */
    private static class ServiceRTReferenceExtractor extends ResultSetValueExtractor
    {
        /**
         * process search engine context, needed to convert references into executable objects
         */
        private ProcessSearchEngineContext context;

        /**
         *
         * @param context
         */
        protected ServiceRTReferenceExtractor(ProcessSearchEngineContext context)
        {
            super();
            this.context = context;
        }

        /**
         * Read reference from result set
         * @param rs result set
         * @return Object
         * @throws SQLException
         * @throws IOException
         * @throws AlraNoException
         */
        public Object getValue(ResultSet rs) throws SQLException, IOException, AlraNoException
        {
            // The column holds an RTReference id, which the context resolves to a reference that
            // is then cast to the process type.
            return POType.TWProcess.cast(context.getReferenceForRTReferenceId(
                    ID.get(POType.RTReference, rs.getBigDecimal("taskServiceRef"))));
        }
    }

}
