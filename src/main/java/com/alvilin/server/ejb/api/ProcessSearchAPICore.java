/*
 * Runs process searches for a user and returns one page of result rows with a total count.
 * executeQueryInternal turns a Query's columns, constraints and sort columns into property names,
 * Constraint objects and SortSpecifiers, which ProcessSearchQueryBuilder renders as SQL against
 * ProcessSearchSchema. executeSearchQuery first checks that equality searches on an assignee are
 * permitted. It then runs the SQL on one connection whose session setting is changed before the
 * query and restored after it, and reads each row into a map through per-property
 * ResultSetValueExtractor objects. Saved searches are loaded by name for the current user and
 * parsed from XML into a Query.
 */
package com.alvilin.server.ejb.api;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.delegate.AuthorizationAPIDelegate;
import com.alvilin.client.delegate.AuthorizationAPIDelegateFactory;
import com.alvilin.client.delegate.ProcessSearchAPIDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.UserPreference;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.data.api.QueryResultWithCount;
import com.alvilin.data.query.Constraint;
import com.alvilin.data.query.SortSpecifier;
import com.alvilin.data.query.constraints.InListConstraint;
import com.alvilin.data.query.constraints.InSubqueryConstraint;
import com.alvilin.data.query.constraints.NotConstraint;
import com.alvilin.data.query.constraints.OrConstraint;
import com.alvilin.data.query.constraints.SimpleConstraint;
import com.alvilin.data.query.expressions.ConstantExpression;
import com.alvilin.data.query.expressions.PropertyValueExpression;
import com.alvilin.psapi.data.BusinessDataConstraintVariableNameExpression;
import com.alvilin.psapi.data.BusinessDataOrderExpression;
import com.alvilin.psapi.data.BusinessDataType;
import com.alvilin.psapi.data.BusinessDataUtil;
import com.alvilin.psapi.data.BusinessDataValueExpression;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.server.CoreBean;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.core.TXCommand;
import com.alvilin.server.core.UserCore;
import com.alvilin.server.ejb.persistence.dao.RTReferenceDAO;
import com.alvilin.server.psapi.dao.PSSavedSearchDAO;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.db.DatabaseType;
import com.alvilin.utility.db.DbUtils;
import com.alvilin.utility.db.QueryUtil;
import com.alvilin.utility.db.SqlColumn;
import com.alvilin.utility.db.SqlQuery;
import com.alvilin.utility.spring.TransactionType;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

/**
 * All per-call state lives in local variables; the three instance fields set at construction are
 * only read by the methods below.
 */
@CoreBean(ejbImplClassName="com.alvilin.server.ejb.api.ProcessSearchAPIBean")
public class ProcessSearchAPICore implements ProcessSearchAPIDelegate
{
  private static final Logger logger = Logger.getLogger(ProcessSearchAPICore.class);

  /**
   * Holds the column name and the constant value, as a string, of an equality constraint of the
   * form property = constant, as extracted by getEqualsConstraint0 for checkPermissions.
   */
  static class IfConstraint
  {
    private String columnName;
    private String value;

    public IfConstraint(String columnName, String value)
    {
      this.columnName = columnName;
      this.value = value;
    }

    public String getColumnName()
    {
      return columnName;
    }

    public String getValue()
    {
      return value;
    }
  }

  /**
   * The two task statuses that a "New_or_Received" search value stands for on the taskStatus
   * column; Arrays.asList gives one fixed-size list shared by every InListConstraint built from
   * it.
   */
  private static final List<String> NEW_OR_RECEIVED_VALUE_LIST =
    Arrays.asList("New", "Received");

  /**
   * subquery template for the searchable groups of a user, formatted with the user id
   */
  private static final String searchableGroupsByUser =
    TWConfiguration.getInstance().getServer().getPortal().getSearchableGroupsByUser();

  /**
   * subquery template for the searchable groups reached through groups, formatted with the user id
   */
  private static final String searchableGroupsByGroup =
    TWConfiguration.getInstance().getServer().getPortal().getSearchableGroupsByGroup();

  /**
   * Read once per instance; prepareConnectionSettings and restoreConnectionSettings act only when
   * it is MSSQL.
   */
  private DatabaseType dbType = QueryUtil.getDatabaseType();

  /**
   * Built from dbType, so this initializer must stay below that field; executeSearchQuery uses its
   * column map to pick a value extractor by SQL type.
   */
  private ProcessSearchSchema schema = new ProcessSearchSchema(dbType);

  /**
   * Built from schema, so it must follow that field; this one builder renders both the search
   * query and the count query.
   */
  private ProcessSearchQueryBuilder queryBuilder = new ProcessSearchQueryBuilder(schema);

  /**
   * Same as the filtered overload below but with no extra filter constraints, so only the query's
   * own constraints and, if requested, the automatic assignee filter apply.
   */
  @Override
  @TransactionType(propagation=Propagation.REQUIRED)
  public QueryResultWithCount executeQuery(final Query query, final ID<POType.User> userId, final int startIndex, final int endIndex, final UserPreference userPreference, final boolean autoFilterByCurrentUser)
    throws AlraNoException
  {
    if(logger.isDebugEnabled())
      logger.debug("BEGIN: executeQuery(), query = " + query + ", startIndex = " + startIndex + ", endIndex = " + endIndex + ", userPreference = " + userPreference);

    ThunderdomeMarker.todo("THU-1324");

    // The query runs in a required transaction and is retried on deadlock; every exception is
    // converted to a AlraNoException.
    return new TXCommand<QueryResultWithCount>()
    {
      @Override
      protected QueryResultWithCount doInTransaction() throws AlraNoException
      {
        try
        {
          // Passes an empty list rather than null because executeQueryInternal appends the filter
          // constraints with addAll.
          QueryResultWithCount result =
            executeQueryInternal(query, Collections.<Constraint>emptyList(), userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser);
          if(logger.isDebugEnabled())
            logger.debug("END: executeQuery, result = " + result);
          return result;
        }
        catch(Exception se)
        {
          throw AlraNoException.asAlraNoException(se);
        }
      }
    }.executeInDeadlockRetryLoop();
  }

  /**
   * Runs the query with the filter constraints added to its own constraints.
   */
  @Override
  @TransactionType(propagation=Propagation.REQUIRED)
  public QueryResultWithCount executeQuery(final Query query, final List<Constraint> filterOptions, final ID<POType.User> userId, final int startIndex, final int endIndex, final UserPreference userPreference, final boolean autoFilterByCurrentUser)
    throws AlraNoException
  {
    if(logger.isDebugEnabled())
      logger.debug("BEGIN: executeQuery(), query = " + query + ", filterOptions = " + filterOptions + ", startIndex = " + startIndex + ", endIndex = " + endIndex + ", userPreference = " + userPreference);

    // filterOptions are appended after the query's own constraints and never count as naming an
    // assignee, so they cannot switch off the automatic filter by the current user.
    return new TXCommand<QueryResultWithCount>()
    {
      @Override
      protected QueryResultWithCount doInTransaction() throws AlraNoException
      {
        try
        {
          QueryResultWithCount result =
            executeQueryInternal(query, filterOptions, userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser);
          if(logger.isDebugEnabled())
            logger.debug("END: executeQuery, result = " + result);
          return result;
        }
        catch(Exception se)
        {
          throw AlraNoException.asAlraNoException(se);
        }
      }
    }.executeInDeadlockRetryLoop();
  }

  /**
   * The number of rows the query with the filter constraints matches (the count of the page's
   * query, taken from a count query when the page does not hold the whole result).
   */
  @Override
  @TransactionType(propagation=Propagation.REQUIRED)
  public int executeCountQuery(final Query query, final List<Constraint> filterOptions, final ID<POType.User> userId, final int startIndex, final int endIndex, final UserPreference userPreference, final boolean autoFilterByCurrentUser)
    throws AlraNoException
  {
    // Runs the whole search, not only a count, and returns its count: the number of fetched rows
    // when the range covers the full result, otherwise the result of the count query.
    return executeQuery(query, filterOptions, userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser).getCount();
  }

  /**
   * Translates the Query into the builder's inputs and returns the page of rows with a total
   * count. The search type follows how the query is organized: "Instance" makes executeSearchQuery
   * keep one row per process instance, while "Task" keeps every task row.
   */
  private QueryResultWithCount executeQueryInternal(Query query, List<Constraint> filterOptions, ID<POType.User> userId,
                                                    int startIndex, int endIndex,
                                                    UserPreference userPreference,
                                                    boolean autoFilterByCurrentUser)
    throws AlraNoException
  {
    String searchType = query.isOrganizedByInstance() ? "Instance" : "Task";
    // A query with no columns gets the default columns added to the Query object itself, so the
    // caller's query holds them afterwards.
    if (query.getColumnCount() == 0)
    {
      Query.addDefaultColumns(query);
    }

    // the property names to retrieve
    List<String> propertyNames = new ArrayList<String>(query.getInstanceResults().size() +
                                                       query.getTaskResults().size() +
                                                       query.getBusinessDataResults().size());

    // Business data columns get the "businessData." prefix, which executeSearchQuery uses to route
    // them to business data extraction; all other columns keep their plain names.
    for (Query.Column column : query.getAllColumns())
    {
      if (column instanceof Query.BusinessDataColumn)
      {
        propertyNames.add("businessData." + column.getName());
      }
      else
      {
        propertyNames.add(column.getName());
      }
    }

    //always add instanceId to the list
    if (!query.hasInstanceResult("instanceId"))
    {
      propertyNames.add("instanceId");
    }

    //always add taskAttachedInfoPathFormRef to the list
    if (!query.hasTaskResult("taskAttachedInfoPathFormRef"))
    {
      propertyNames.add("taskAttachedInfoPathFormRef");
    }

    // always add taskAttachedExtActivityRef
    if ( !query.hasTaskResult("taskAttachedExtActivityRef"))
      propertyNames.add("taskAttachedExtActivityRef");

    // add taskCreatedByBpdId and taskCreatedByBpdFlowObjectId when the activity name is requested
    if ( query.hasTaskResult("taskActivityName"))
    {
      // Each of these is added only if the query does not already request it, so no property name
      // appears twice.
      if ( !query.hasTaskResult("taskCreatedByBpdId"))
        propertyNames.add("taskCreatedByBpdId");
      if ( !query.hasTaskResult("taskCreatedByBpdFlowObjectId"))
        propertyNames.add("taskCreatedByBpdFlowObjectId");
    }

    // always add taskId, taskStatus, assignedToUser, instanceStatus
    if (!query.hasTaskResult("taskId"))
      propertyNames.add("taskId");
    // The has-result checks keep each forced property from appearing twice, so each gets exactly
    // one value extractor and every row map holds these keys whatever columns the caller asked
    // for.
    if (!query.hasTaskResult("taskStatus"))
      propertyNames.add("taskStatus");
    if (!query.hasTaskResult("assignedToUser"))
      propertyNames.add("assignedToUser");
    if (!query.hasInstanceResult("instanceStatus"))
      propertyNames.add("instanceStatus");

    // whether the user specified search on role or user
    boolean hasSpecifiedRole = false;
    // Both flags are set only from the query's own constraints in the loop below; if either one is
    // set, the automatic filter is skipped.
    boolean hasSpecifiedUser = false;

    // the constraints to apply
    List<Constraint> searchConstraints = new ArrayList<Constraint>(query.getConstraints().size());

    for(Query.Constraint constraint : query.getConstraints())
    {
      if(constraint instanceof Query.BusinessDataConstraint)
      {
        // A business data constraint compares a typed variable-name expression with a value
        // expression. Its fully qualified variable name is added to the fetched properties if
        // missing, so the constrained value is also returned and gets a business data extractor.
        Query.BusinessDataConstraint bdConstraint = (Query.BusinessDataConstraint) constraint;
        Constraint realConstraint = new SimpleConstraint(
          new BusinessDataConstraintVariableNameExpression(constraint.getColumnName(), bdConstraint.getType()),
          constraint.getOperator().getSearchOperator(),
          new BusinessDataValueExpression(constraint.getSearchValue()));

        searchConstraints.add(realConstraint);
        if ( ! propertyNames.contains(bdConstraint.getFullQualifiedVariableName()))
          propertyNames.add(bdConstraint.getFullQualifiedVariableName());
      }
      else
      {
        String columnName = constraint.getColumnName();

        Object newConstraint;

        // "New_or_Received" on the task status matches either of both statuses
        if ("New_or_Received".equals(constraint.getSearchValue()) && "taskStatus".equals(columnName) &&
            (Query.Operator.EQUALS.equals(constraint.getOperator()) ||
             Query.Operator.NOT_EQUALS.equals(constraint.getOperator())))
        {
          // With EQUALS the status must be in the New/Received list; with NOT_EQUALS that list is
          // wrapped in a NotConstraint, so tasks in any other status match. Any other operator
          // falls through to a plain SimpleConstraint with the literal search value.
          newConstraint = new InListConstraint(
            new PropertyValueExpression(columnName),
            NEW_OR_RECEIVED_VALUE_LIST);

          if(Query.Operator.NOT_EQUALS.equals(constraint.getOperator()))
            newConstraint = new NotConstraint((Constraint) newConstraint);
        }
        else
        {
          newConstraint = new SimpleConstraint(columnName,
                                               constraint.getOperator().getSearchOperator(),
                                               constraint.getSearchValue());
        }

        // newConstraint is declared as Object but holds a Constraint on both branches, so the cast
        // always succeeds.
        searchConstraints.add((Constraint) newConstraint);

        // Only equals constraints with a value on the assignee, by name or by Id column, switch
        // off the automatic filter; those are the ones whose permission is checked.
        if (Query.Operator.EQUALS.equals(constraint.getOperator()) && constraint.getSearchValue() != null)
        {
          // Both the name column and the Id column count, matching the four columns
          // checkPermissions inspects; a null search value leaves both flags unchanged.
          if ("assignedToRole".equals(columnName) || "assignedToRoleId".equals(columnName))
            hasSpecifiedRole = true;
          else if ("assignedToUser".equals(columnName) || "assignedToUserId".equals(columnName))
            hasSpecifiedUser = true;
        }
      }
    }

    // Appended after the loop, so filter constraints still go through the permission check in
    // executeSearchQuery but never set hasSpecifiedRole or hasSpecifiedUser.
    searchConstraints.addAll(filterOptions);

    //If user has not specified assigned to role nor assigned to user,
    //automatically filter items based on user or groups.
    if (!hasSpecifiedRole && !hasSpecifiedUser && autoFilterByCurrentUser)
    {
       // Three alternatives are ORed: tasks assigned to the user's id, or to a role id returned by
       // either configured subquery. Each template is formatted with the user's database id as
       // MessageFormat argument 0.
       SimpleConstraint assignedToMeConstraint =
        new SimpleConstraint("assignedToUserId",
                             SimpleConstraint.Operator.EQUALS,
                             ID.getDBValue(userId));

      MessageFormat searchableGroupsByUserFormat =
        new MessageFormat(searchableGroupsByUser);

      InSubqueryConstraint assignedToMyRoles =
        new InSubqueryConstraint(new PropertyValueExpression("assignedToRoleId"),
                                 searchableGroupsByUserFormat.format(new Object[] {ID.getDBValue(userId)}));

      MessageFormat searchableGroupsByGroupFormat =
        new MessageFormat(searchableGroupsByGroup);

      InSubqueryConstraint assignedToGroupsRoles =
        new InSubqueryConstraint(new PropertyValueExpression("assignedToRoleId"),
                                 searchableGroupsByGroupFormat.format(new Object[] {ID.getDBValue(userId)}));

      searchConstraints.add(new OrConstraint(Arrays.asList(assignedToMeConstraint,
                                                           assignedToMyRoles,
                                                           assignedToGroupsRoles)));
    }

    // Holds at most two sort specifiers, first and second sort column in that order; with neither
    // set, the builder gets an empty list.
    List<SortSpecifier> rowOrder = new ArrayList<SortSpecifier>(2);

    // add rowOrder if a first sort column is given
    if (query.getFirstSortColumn() != null)
    {
      // createSortSpecifier works from the column's search result key, so a business data column
      // is recognized by the "businessData." prefix on that key.
      rowOrder.add(createSortSpecifier(query.getFirstSortColumn(),
                                       query.getFirstSortColumnOrder()));
    }

    // add rowOrder if a second sort column is given
    if (query.getSecondSortColumn() != null)
    {
      rowOrder.add(createSortSpecifier(query.getSecondSortColumn(),
                                       query.getSecondSortColumnOrder()));
    }

    if(logger.isDebugEnabled())
    {
      logger.debug("propertyNames " + propertyNames);
      logger.debug("searchConstraints " + searchConstraints);
      logger.debug("rowOrder " + rowOrder);
    }

    //Get the actual rows matching the query.
    List<Map<String, Object>> results = executeSearchQuery(searchType, propertyNames, searchConstraints, rowOrder,
                                                           startIndex, endIndex, userPreference);

    // Starts as the number of fetched rows, which is the total whenever the range was unbounded.
    int count = results.size();

    // The test uses the indexes as passed, before executeSearchQuery clamps them. With start 0 and
    // end Integer.MAX_VALUE, everything is fetched and results.size() is the count. With start 0
    // and end 19, a page is fetched and the count query runs. With start 0 and end -1, the count
    // query is skipped because end is not above start, and executeSearchQuery treats end as
    // unbounded.
    if (startIndex > 0
        || endIndex > startIndex && endIndex < Integer.MAX_VALUE - 1)
    {
      //Avoid running the slower count query if the query returned the entire result set.
      count = executeCountQuery(searchType, searchConstraints);
    }

    return new QueryResultWithCount(count, results);
  }

  /**
   * Maps a sort column to a SortSpecifier; it is ascending only when columnOrder is exactly "ASC",
   * so null or any other value sorts descending.
   */
  private SortSpecifier createSortSpecifier(Query.Column column,
                                            String columnOrder)
  {
    String columnName = column.getSearchResultKey();

    // Business data keys keep their prefix and go to a BusinessDataOrderExpression instead of a
    // plain property expression.
    if (columnName.startsWith("businessData."))
    {
      return new SortSpecifier(new BusinessDataOrderExpression(columnName), "ASC".equals(columnOrder));
    }

    //if sorting by Task Priority, we actually want to sort by the hidden Task Priority column in order to get priority order.
    if ("taskPriority".equals(columnName))
    {
      columnName = "taskPriorityRanking";
    }

    return new SortSpecifier(new PropertyValueExpression(columnName),
                             "ASC".equals(columnOrder));
  }

  /**
   * Executes the count query for the given object type and constraints.
   *
   * @param objectType the object type searched for
   * @param constraints the constraints to apply
   * @return the number of matching rows
   * @throws AlraNoException if the count query returns no rows
   */
  private int executeCountQuery(String objectType,
                                List<Constraint> constraints)
    throws AlraNoException
  {
    // Built by the same query builder from the same object type and constraint list, including any
    // automatic filter, as the search query.
    String query = getQueryBuilder().getCountQuery(objectType, constraints).toString();

    if(logger.isDebugEnabled())
      logger.debug("executeCountQuery: query is\n" + query);

    // intExtractor(1) reads the first column of each row; only the first row's value is used, and
    // an empty result raises AlraNoException instead of returning zero.
    List<Integer> result =
      getJdbcTemplate().query(query,
                              RowMappers.intExtractor(1));

    if (result.isEmpty())
    {
      //should never happen
      throw new AlraNoException("count query returned no rows");
    }

    return result.get(0);
  }

  private DatabaseType getDBType()
  {
    return dbType;
  }

  private ProcessSearchSchema getSchema()
  {
    return schema;
  }

  private ProcessSearchQueryBuilder getQueryBuilder()
  {
    return queryBuilder;
  }

  /**
   * Returns an IfConstraint only for a SimpleConstraint of the form property EQUALS constant, with
   * the constant turned into a string by toString. Any other shape, such as the in-list, NOT, OR
   * or subquery constraints built above, gives null, and checkPermissions skips it.
   */
  private IfConstraint getEqualsConstraint0(com.alvilin.data.query.Constraint constr)
  {
    if(!(constr instanceof SimpleConstraint))
      return null;

    SimpleConstraint sConstr = (SimpleConstraint)constr;

    if(sConstr.getLeftExpression() instanceof PropertyValueExpression && sConstr.getRightExpression() instanceof ConstantExpression &&
       SimpleConstraint.Operator.EQUALS.equals(sConstr.getOperator()))
    {
      return new IfConstraint(((PropertyValueExpression)sConstr.getLeftExpression()).getPropertyName(),
                              ((ConstantExpression)sConstr.getRightExpression()).getValue().toString());
    }
    return null;
  }

  /**
   * Called just before the search statement is created on the same connection. Because SET applies
   * to the session, it affects every statement on that connection until restoreConnectionSettings
   * runs; other database types are left unchanged.
   */
  protected void prepareConnectionSettings(Connection con) throws SQLException
  {
    // In SQL Server, string concatenation involving nulls returns null while
    // CONCAT_NULL_YIELDS_NULL is on. For example, "select null + 'test'" returns null instead of "test".
    // The setting is turned off for this session while the search query runs and is
    // restored once the query finishes.

    DatabaseType dbType = getDBType();
    if ( dbType == DatabaseType.MSSQL )
    {
      Statement st = con.createStatement();
      try
      {
        st.execute("SET CONCAT_NULL_YIELDS_NULL OFF;");
      }
      finally
      {
        DbUtils.closeQuietly(st);
      }
    }
  }

  /**
   * Called from the finally block in executeSearchQuery, so the setting is switched back on even
   * when the query or a value extractor fails; it does nothing for non-MSSQL databases.
   */
  protected void restoreConnectionSettings(Connection con) throws SQLException
  {
    // to return back the MSSQL null concatenation setting to default

    DatabaseType dbType = getDBType();
    if ( dbType == DatabaseType.MSSQL )
    {
      Statement st = con.createStatement();
      try
      {
        st.execute("SET CONCAT_NULL_YIELDS_NULL ON;");
      }
      finally
      {
        DbUtils.closeQuietly(st);
      }
    }
  }

  private List<Map<String, Object>> executeSearchQuery(final String objectType, List<String> propertyNames,
                                                       List<Constraint> constraints, List<SortSpecifier> rowOrder,
                                                       int startIndex, int endIndex, UserPreference userPreference)
    throws AlraNoException
  {
    // Returns an empty page, without running any SQL, when an equality constraint on an assignee
    // is not permitted.
    if (!checkPermissions(constraints))
      return Collections.<Map<String, Object>>emptyList();

    // A negative start becomes 0, and an end below start means no upper bound. Afterwards 0 <=
    // start <= end, so end - start below cannot overflow.
    if (startIndex < 0)
      startIndex = 0;

    if (endIndex < startIndex)
      endIndex = Integer.MAX_VALUE;

    final int start = startIndex;
    final int end = endIndex;

    // The initial capacity is capped at 200, so an unbounded range such as end Integer.MAX_VALUE
    // does not preallocate a huge list.
    final List<Map<String, Object>> results = new ArrayList<Map<String, Object>>(Math.min(end - start, 200));
    final List<BigDecimal> bpdInstanceIds = new ArrayList<BigDecimal>(Math.min(end - start, 200));

    // get search query from search query builder

    final SqlQuery query = getQueryBuilder().getSearchQuery(objectType, propertyNames, constraints, rowOrder);

    if(logger.isDebugEnabled())
      logger.debug("executeQuery: query is\n" + query);

    // create the result set value extractors

    final List<Pair<String, ResultSetValueExtractor>> valueExtractionList =
      new ArrayList<Pair<String, ResultSetValueExtractor>>(propertyNames.size());

    // Extractors are chosen once per property, in propertyNames order, before the query runs. An
    // unregistered business data property fails here with IllegalStateException, before the
    // database is touched.
    for (String propertyName : propertyNames)
    {
      if (propertyName.startsWith("businessData."))
      {
        if (query.hasUniqueIdForName(propertyName))
        {
          // In the SQL, the business data column goes by a unique id that the query registered for
          // that property name; the data type is taken from the property name itself.
          String columnName = query.nameToUniqueId(propertyName);
          BusinessDataType type = BusinessDataUtil.extractBDTypeFromName(propertyName);
          valueExtractionList.add(new Pair<String, ResultSetValueExtractor>(propertyName, new BusinessDataResultSetValueExtractor(columnName, type)));
        }
        else
        {
          throw new IllegalStateException("The saved search propertyName '" +
                                          propertyName + "' is not registered. " +
                                          "Please check that the variable is available in search and that the variable property exists.");
        }
      }
      else if (propertyName.equals("taskNarrative"))
      {
        // taskNarrative is read as a binary stream and decoded into a string, rather than through
        // getObject.
        valueExtractionList.add(new Pair<String, ResultSetValueExtractor>("taskNarrative", new TextResultSetValueExtractor("taskNarrative")));
      }
      else if (propertyName.equals("bpdReference"))
      {
        // bpdReference and taskServiceRef hold reference ids; their extractors look up the
        // referenced object for each returned row.
        valueExtractionList.add(new Pair<String, ResultSetValueExtractor>("bpdReference", new BPDRTReferenceExtractor()));
      }
      else if (propertyName.equals("taskServiceRef"))
      {
        valueExtractionList.add(new Pair<String, ResultSetValueExtractor>("taskServiceRef", new ServiceRTReferenceExtractor()));
      }
      else
      {
        // Any other property must be a column in the schema map; a DATE column gets the
        // time-zone-aware extractor, and every other column the raw getObject value.
        SqlColumn column = getSchema().getColumns().get(propertyName);

        if (column.getSqlType() == Types.DATE)
        {
          valueExtractionList.add(new Pair<String, ResultSetValueExtractor>(propertyName, new DateResultSetValueExtractor(propertyName, userPreference)));
        }
        else
        {
          valueExtractionList.add(new Pair<String, ResultSetValueExtractor>(propertyName, new DefaultResultSetValueExtractor(propertyName)));
        }
      }
    }

    // All SQL for the page runs inside one callback, so the session setting, statement and result
    // set share one connection; the callback returns null and fills results as a side effect.
    getJdbcTemplate().getJdbcOperations().execute(new ConnectionCallback()
    {
      @Override
      public Object doInConnection(Connection connection) throws SQLException, DataAccessException
      {
        try
        {
          // prepare connection settings

          prepareConnectionSettings(connection);

          // create statement, execute query, and populate results with rows

          Statement st = connection.createStatement();
          try
          {
            // The first column of each row must be the instance id, which the loop reads with
            // getLong(1) to skip instances already seen in instance mode. Skipped duplicates do
            // not advance count, so start and end index distinct instances in that mode and plain
            // rows in task mode.
            ResultSet rs = st.executeQuery(query.toString());
            try
            {
              // instances already returned, used to skip duplicates when the search is by instance

              Set<Long> visitedInstances = new TreeSet<Long>();

              // is the query organized by instance or by tasks
              boolean byInstance = "Instance".equals(objectType);

              // create row counter

              int count = 0;

              // while there are more rows...

              while(rs.next())
              {
                // retrieve bpd instance id from query result

                long bpdInstanceId = rs.getLong(1);

                // if organized by instances, skip the instance if it has been generated already

                if(byInstance && !visitedInstances.add(bpdInstanceId))
                  continue;

                // we skip everything until there are at least enough rows

                if(count >= start)
                {
                  // A TreeMap keeps each row's keys sorted by property name; every extractor runs
                  // for the row, so each map holds one key per property.
                  Map<String, Object> propertyValues = new TreeMap<String, Object>();

                  // add values from value extractors to the row

                  for (Pair<String, ResultSetValueExtractor> entry : valueExtractionList)
                  {
                    String propertyName = entry.getFirst();
                    ResultSetValueExtractor valueExtractor = entry.getSecond();
                    try
                    {
                      Object value = valueExtractor.getValue(rs);
                      propertyValues.put(propertyName, value);
                    }
                    catch (Exception ex)
                    {
                      // Any extractor failure is rethrown as an unchecked exception, which ends
                      // the loop; the finally blocks still close the result set and statement and
                      // then restore the session setting.
                      throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
                    }
                  }

                  results.add(propertyValues);
                  bpdInstanceIds.add(new BigDecimal(bpdInstanceId));

                  // The break comes after the row is added, so rows numbered start through end
                  // inclusive are returned; for example, start 10 and end 19 give at most ten
                  // rows, numbers 10 to 19.
                  if(count >= end)
                  {
                    break;
                  }
                }
                count++;
              }
            }
            finally
            {
              // Closed in nested finally blocks in reverse order of opening: the result set first,
              // then the statement, and only then are the settings restored.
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
          // always restore connection settings

          restoreConnectionSettings(connection);
        }

        return null;
      }
    });

    return results;
  }

  /**
   * Check constraints that search is only allowed on justified assignees
   *
   * @param constraints the search constraints
   * @return whether the search is permitted
   * @throws AlraNoException
   */
  private boolean checkPermissions(List<Constraint> constraints) throws AlraNoException
  {
    // Starts true, so an empty list, or one with no assignee equality, is permitted; the loop
    // stops at the first denied assignee and returns false.
    boolean hasPermission = true;
    AuthorizationAPIDelegate authDelegate = AuthorizationAPIDelegateFactory.getInstance().newInstance();

    for (Constraint searchConstraint : constraints)
    {
      IfConstraint ifConstraint = getEqualsConstraint0(searchConstraint);
      if(ifConstraint == null || ifConstraint.getValue() == null)
        continue;

      if ("assignedToUser".equals(ifConstraint.getColumnName()))
      {
        // match permission of user assignee
        BigDecimal userId = UserCore.getOrCreateUserId(ifConstraint.getValue());
        // A user given by name is resolved through UserCore.getOrCreateUserId; a null id denies
        // the search.
        hasPermission = userId != null && authDelegate.canSearchOnUser(userId);
        if (!hasPermission)
          break;
      }
      if ("assignedToUserId".equals(ifConstraint.getColumnName()))
      {
        // match permission of user assignee
        BigDecimal userId = new BigDecimal(ifConstraint.getValue());
        // A value in either Id column must parse as a BigDecimal, otherwise the constructor throws
        // NumberFormatException.
        hasPermission = authDelegate.canSearchOnUser(userId);
        if (!hasPermission)
          break;
      }
      if ("assignedToRole".equals(ifConstraint.getColumnName()))
      {
        // match permission of role assignee
        UserGroup role = GroupCore.getOrCreateGroup(ifConstraint.getValue());
        // A role name resolves to a group through GroupCore.getOrCreateGroup; a null group denies
        // the search, and otherwise the group's id is checked with canSearchOnRole.
        hasPermission = role != null && authDelegate.canSearchOnRole(ID.getBigDecimal(role.getGroupId()));
        if (!hasPermission)
          break;
      }
      if ("assignedToRoleId".equals(ifConstraint.getColumnName()))
      {
        // match permission of role assignee
        BigDecimal roleId = new BigDecimal(ifConstraint.getValue());
        hasPermission = authDelegate.canSearchOnRole(roleId);
        if (!hasPermission)
          break;
      }
    }

    return hasPermission;
  }

  /**
   * Propagation SUPPORTS joins the caller's transaction if there is one and otherwise runs without
   * one.
   */
  @Override
  @TransactionType(propagation=Propagation.SUPPORTS)
  public Query getQueryForSavedSearch(String savedSearchName) throws AlraNoException
  {
    if(logger.isDebugEnabled())
      logger.debug("BEGIN: getQueryForSavedSearch(), savedSearchName = " + savedSearchName);

    PSSavedSearchDAO savedSearchDAO = new PSSavedSearchDAO();

    // first lookup of the saved search for the current user
    SavedSearch savedSearch =
      savedSearchDAO.findSavedSearchByName(savedSearchName,
                                           ID.getBigDecimal(getCurrentUserId()).longValue(),
                                           true);

    // if nothing was found, look it up again with the flag cleared
    if (savedSearch == null)
    {
      // The second lookup differs only in the boolean flag, so a match with the flag set to true
      // is preferred over one with it set to false.
      savedSearch =
        savedSearchDAO.findSavedSearchByName(savedSearchName,
                                             ID.getBigDecimal(getCurrentUserId()).longValue(),
                                             false);
    }

    if(logger.isDebugEnabled())
      logger.debug("savedSearch = " + savedSearch);

    // parse the query that is stored in the saved search
    Query query = Query.fromXmlString(savedSearch.getQuery());

    if(logger.isDebugEnabled())
      logger.debug("END: getQueryForSavedSearch(), result = " + query);

    return query;
  }

  /**
   * Gets the id from a security delegate obtained from its factory on each call;
   * getQueryForSavedSearch calls it once per lookup, so up to twice.
   */
  private ID<POType.User> getCurrentUserId() throws AlraNoException
  {
    return SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
  }

  /**
   * Returns a reference to the Jdbc template
   *
   * @return the {@link SimpleJdbcTemplate} instance
   */
  private SimpleJdbcTemplate getJdbcTemplate()
  {
    // The template is fetched from the registry on every call rather than held in a field.
    return Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);
  }

  /**
   * Converts one property of the current result-set row into the value stored in the row map;
   * executeSearchQuery builds one per property and calls each once per returned row.
   */
  private static abstract class ResultSetValueExtractor
  {
    public abstract Object getValue(ResultSet rs) throws Exception;
  }

  /**
   * Base for extractors that read a column by the property name itself, so the search query must
   * use that name as the column label.
   */
  private static abstract class FieldNameResultSetValueExtractor extends ResultSetValueExtractor
  {
    protected String name;

    public FieldNameResultSetValueExtractor(String name)
    {
      this.name = name;
    }
  }

  private static class DefaultResultSetValueExtractor extends FieldNameResultSetValueExtractor
  {
    public DefaultResultSetValueExtractor(String name)
    {
      super(name);
    }

    @Override
    public Object getValue(ResultSet rs) throws Exception
    {
      // Returns whatever object the JDBC driver maps the column to; SQL NULL gives null.
      return rs.getObject(name);
    }

    @Override
    public String toString()
    {
      return "DefaultResultSetValueExtractor[" + name + "]";
    }
  }

  private static class TextResultSetValueExtractor extends FieldNameResultSetValueExtractor
  {
    public TextResultSetValueExtractor(String name)
    {
      super(name);
    }

    @Override
    public Object getValue(ResultSet rs) throws Exception
    {
      // Reads the column as a byte stream; QueryUtil collects the bytes and DAOHelper turns them
      // into a string.
      InputStream in = rs.getBinaryStream(name);
      return DAOHelper.byteArrayToString(QueryUtil.streamToBytes(in));
    }

    @Override
    public String toString()
    {
      return "TextResultSetValueExtractor[" + name + "]";
    }
  }

  private static class DateResultSetValueExtractor extends FieldNameResultSetValueExtractor
  {
    /**
     * One preference applies to the whole query; if it is null, dates are returned exactly as
     * read.
     */
    private UserPreference userPreference = null;

    public DateResultSetValueExtractor(String name, UserPreference userPreference)
    {
      super(name);
      this.userPreference = userPreference;
    }

    @Override
    public Object getValue(ResultSet rs) throws Exception
    {
      Object value = QueryUtil.timestampToDate(rs.getTimestamp(name));
      // Converts only when there is a value, a preference, and a preference time zone that differs
      // from the JVM default. The date goes through local2GMT and then GMT2local with the user's
      // zone, and getTime() of that result is returned.
      if (value != null && userPreference != null &&
          !TimeZone.getDefault().equals(userPreference.getTimeZone()))
      {
        value = UtilityAllCore.local2GMT((Date)value);
        value = UtilityAllCore.GMT2local((Date)value,
          userPreference.getTimeZone()).getTime();
      }
      return value;
    }

    @Override
    public String toString()
    {
      return "DateResultSetValueExtractor[" + name + ", userPreference=" + userPreference + "]";
    }
  }

  /**
   * Reads a business data column by the search query's unique column id and converts it according
   * to its base type. A custom type is handled as its base type, which is resolved once in the
   * constructor, and any type not listed below is read as a string.
   */
  private static class BusinessDataResultSetValueExtractor extends ResultSetValueExtractor
  {
    private String columnName;
    private BusinessDataType type;
    private BusinessDataType baseType;

    public BusinessDataResultSetValueExtractor(String columnName, BusinessDataType type)
    {
      this.columnName = columnName;
      this.type = type;
      this.baseType = type.isCustomType() ? type.getBaseType() : type;
    }

    @Override
    public Object getValue(ResultSet rs) throws Exception
    {
      // Booleans are stored as integers: 1 gives true, any other non-null value gives false, and
      // SQL NULL gives null. NULL is detected with wasNull after getInt, since getInt returns 0
      // for NULL.
      if (BusinessDataType.BOOLEAN.equals(baseType))
      {
        int intValue = rs.getInt(columnName);

        return rs.wasNull() ? null : (intValue == 1);
      }
      else if (BusinessDataType.DATE.equals(baseType))
        return QueryUtil.timestampToDate(rs.getTimestamp(columnName));

      else if (BusinessDataType.DECIMAL.equals(baseType))
        return rs.getBigDecimal(columnName);
      else if (BusinessDataType.INTEGER.equals(baseType))
      {
        // getInt returns 0 for SQL NULL, so wasNull tells a stored 0 apart from a missing value.
        int intvalue = rs.getInt(columnName);

        return rs.wasNull() ? null : intvalue;
      }
      else if (BusinessDataType.STRING.equals(baseType))
        return rs.getString(columnName);
      else if (BusinessDataType.TIME.equals(baseType))
        return QueryUtil.timestampToDate(rs.getTimestamp(columnName));
      else
        return rs.getString(columnName);
    }

    @Override
    public String toString()
    {
      return "BusinessDataResultSetValueExtractor[columnName=" + columnName + ", type=" + type + "]";
    }
  }

  private static class BPDRTReferenceExtractor extends ResultSetValueExtractor
  {
    @Override
    public Object getValue(ResultSet rs) throws Exception
    {
      // The column holds a runtime reference id, which is wrapped as an ID, resolved through
      // RTReferenceDAO and cast to the BPD type; this costs one DAO lookup per returned row.
      return POType.BPD.cast(RTReferenceDAO.getReference(ID.get(POType.RTReference, rs.getBigDecimal("bpdReference"))));
    }
  }

  private static class ServiceRTReferenceExtractor extends ResultSetValueExtractor
  {
    @Override
    public Object getValue(ResultSet rs) throws Exception
    {
      // Same as the BPD extractor, but reads the taskServiceRef column and casts the resolved
      // reference to the TWProcess type.
      return POType.TWProcess.cast(RTReferenceDAO.getReference(ID.get(POType.RTReference, rs.getBigDecimal("taskServiceRef"))));
    }
  }
}
