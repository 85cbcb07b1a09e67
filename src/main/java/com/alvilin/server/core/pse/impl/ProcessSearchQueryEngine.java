/*
 * Builds the SQL of a process search from a Query in a single pass through prepareQuery. That
 * method first settles which property names to read. It then turns the query's constraints into
 * search constraints, noting whether an assignee is named and which permissions that needs. Next
 * it appends the caller's filters and, when allowed, the current-user filter, and derives the row
 * order. Finally it asks the ProcessSearchQueryBuilder for the search and count statements.
 * Everything comes back in a PreparedQuery, and the engine keeps no per-query state beyond the
 * collaborators given at construction.
 */
package com.alvilin.server.core.pse.impl;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.query.Constraint;
import com.alvilin.data.query.SortSpecifier;
import com.alvilin.data.query.constraints.InListConstraint;
import com.alvilin.data.query.constraints.InSubqueryConstraint;
import com.alvilin.data.query.constraints.NotConstraint;
import com.alvilin.data.query.constraints.OrConstraint;
import com.alvilin.data.query.constraints.SimpleConstraint;
import com.alvilin.data.query.expressions.PropertyValueExpression;
import com.alvilin.psapi.data.BusinessDataConstraintVariableNameExpression;
import com.alvilin.psapi.data.BusinessDataOrderExpression;
import com.alvilin.psapi.data.BusinessDataValueExpression;
import com.alvilin.psapi.data.Query;
import com.alvilin.server.core.pse.ProcessSearchEngineContext;
import com.alvilin.server.core.pse.ProcessSearchPermission;
import com.alvilin.server.ejb.api.ProcessSearchQueryBuilder;
import com.alvilin.utility.db.SqlQuery;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns a {@link Query} into the SQL of a process search: the property names to read, the
 * constraints (the query's own, the caller's filters and, unless the query names an assignee, the
 * filter to the current user's tasks), the row order, the permissions the search needs, and the
 * search and count statements built by the process search query builder.
 */
public class ProcessSearchQueryEngine
{
    /**
     * The two task statuses that the pseudo value New_or_Received stands for in a taskStatus
     * constraint.
     */
    private static final List<String> NEW_OR_RECEIVED_VALUE_LIST = Arrays.asList("New", "Received");

    private final ProcessSearchEngineConfig config;
    private final ProcessSearchSchema schema;
    private final ProcessSearchEngineContext context;
    private final ProcessSearchQueryBuilder queryBuilder;

    public ProcessSearchQueryEngine(ProcessSearchEngineConfig config, ProcessSearchSchema schema,
                                    ProcessSearchEngineContext context)
    {
        this.config = config;
        this.schema = schema;
        this.context = context;
        // The builder is made from the same schema the engine was given, so every statement is
        // built against that schema.
        this.queryBuilder = new ProcessSearchQueryBuilder(schema);
    }

    /**
     * Prepares the search and count statements of the query for the user.
     */
    public PreparedQuery prepareQuery(Query query, List<Constraint> filterOptions, ID<POType.User> userId,
                                      int startIndex, int endIndex, UserPreference userPreference,
                                      boolean autoFilterByCurrentUser)
        throws AlraNoException
    {
        // The query's organisation chooses whether rows are process instances or tasks. The string
        // goes to both builder calls and into the result.
        String objectType = query.isOrganizedByInstance() ? "Instance" : "Task";
        // Defaults are added only when the query has no columns at all; a query with any column
        // keeps exactly its own.
        if (query.getColumnCount() == 0)
        {
            Query.addDefaultColumns(query);
        }

        List<String> propertyNames = new ArrayList<String>();
        for (Query.Column column : query.getAllColumns())
        {
            // Business data columns get the businessData. prefix that createSortSpecifier and
            // PivotTableUtils treat as business data. For example, a column named amount becomes
            // businessData.amount.
            if (column instanceof Query.BusinessDataColumn)
                propertyNames.add("businessData." + column.getName());
            else
                propertyNames.add(column.getName());
        }
        // The first column must hold the instance id; the engine reads it by position.
        propertyNames.remove("instanceId");
        // Removing before inserting at index 0 moves a query column named instanceId to the front
        // instead of duplicating it.
        propertyNames.add(0, "instanceId");
        // The properties below are read whatever the columns are. They are appended after the
        // query's columns in this order, and addIfMissing leaves any that are already present
        // where they stand.
        addIfMissing(propertyNames, "taskAttachedInfoPathFormRef");
        addIfMissing(propertyNames, "taskAttachedExtActivityRef");
        // The creating process ids are added only when the activity name is among the properties.
        if (propertyNames.contains("taskActivityName"))
        {
            addIfMissing(propertyNames, "taskCreatedByBpdId");
            addIfMissing(propertyNames, "taskCreatedByBpdFlowObjectId");
        }
        addIfMissing(propertyNames, "taskId");
        addIfMissing(propertyNames, "taskStatus");
        addIfMissing(propertyNames, "assignedToUser");
        addIfMissing(propertyNames, "instanceStatus");

        // Set when an EQUALS constraint with a non-null value names one of the four assignee
        // columns. It turns off the current-user filter further down.
        boolean hasSpecifiedAssignee = false;
        // Sized for the query's own constraints plus the one current-user filter; caller filters
        // may grow it further.
        List<Constraint> constraints = new ArrayList<Constraint>(query.getConstraints().size() + 1);
        List<ProcessSearchPermission> permissions = new ArrayList<ProcessSearchPermission>();

        for (Query.Constraint constraint : query.getConstraints())
        {
            // A business data constraint compares the typed variable with its value, and the
            // variable is also added to the properties so that each row carries it. The continue
            // skips the assignee and permission checks for these constraints.
            if (constraint instanceof Query.BusinessDataConstraint)
            {
                Query.BusinessDataConstraint bdConstraint = (Query.BusinessDataConstraint) constraint;
                constraints.add(new SimpleConstraint(
                        new BusinessDataConstraintVariableNameExpression(constraint.getColumnName(), bdConstraint.getType()),
                        constraint.getOperator().getSearchOperator(),
                        new BusinessDataValueExpression(constraint.getSearchValue())));
                addIfMissing(propertyNames, bdConstraint.getFullQualifiedVariableName());
                continue;
            }

            String columnName = constraint.getColumnName();
            boolean equalsOperator = Query.Operator.EQUALS.equals(constraint.getOperator());
            // New_or_Received is a pseudo status. EQUALS becomes taskStatus IN (New, Received),
            // and NOT_EQUALS becomes the negation of that. With any other operator the value is
            // compared literally.
            if ("New_or_Received".equals(constraint.getSearchValue()) && "taskStatus".equals(columnName)
                && (equalsOperator || Query.Operator.NOT_EQUALS.equals(constraint.getOperator())))
            {
                Constraint inList = new InListConstraint(new PropertyValueExpression(columnName), NEW_OR_RECEIVED_VALUE_LIST);
                constraints.add(equalsOperator ? inList : new NotConstraint(inList));
            }
            else
            {
                // Every other constraint keeps its column, operator and value unchanged.
                constraints.add(new SimpleConstraint(columnName, constraint.getOperator().getSearchOperator(),
                                                     constraint.getSearchValue()));
            }

            // Only EQUALS counts. For example, assignedToUser NOT_EQUALS x leaves the current-user
            // filter on and adds no permission.
            if (equalsOperator && constraint.getSearchValue() != null
                && ("assignedToRole".equals(columnName) || "assignedToUser".equals(columnName)
                    || "assignedToRoleId".equals(columnName) || "assignedToUserId".equals(columnName)))
            {
                hasSpecifiedAssignee = true;
            }
            // Searching on a named assignee needs the permission to search on that assignee.
            if (equalsOperator && constraint.getSearchValue() != null)
            {
                // The value is turned into a string for the permission, so a numeric id 42 becomes
                // "42".
                String value = String.valueOf(constraint.getSearchValue());
                if ("assignedToUser".equals(columnName))
                    permissions.add(new ProcessSearchPermission(ProcessSearchPermission.Type.USER_NAME, value));
                else if ("assignedToUserId".equals(columnName))
                    permissions.add(new ProcessSearchPermission(ProcessSearchPermission.Type.USER_ID, value));
                else if ("assignedToRole".equals(columnName))
                    permissions.add(new ProcessSearchPermission(ProcessSearchPermission.Type.ROLE_NAME, value));
                else if ("assignedToRoleId".equals(columnName))
                    permissions.add(new ProcessSearchPermission(ProcessSearchPermission.Type.ROLE_ID, value));
            }
        }

        // Caller filters are added after the query's own constraints. They are not checked for
        // assignees and add no permissions.
        if (filterOptions != null)
        {
            constraints.addAll(filterOptions);
        }

        // Without an assignee in the query, a user sees the tasks assigned to them or to their
        // groups.
        if (!hasSpecifiedAssignee && autoFilterByCurrentUser)
        {
            // The value from ID.getDBValue is compared with assignedToUserId and is also put in
            // place of {0} in each configured group subquery template.
            Object dbUserId = ID.getDBValue(userId);
            List<Constraint> mine = new ArrayList<Constraint>(3);
            mine.add(new SimpleConstraint("assignedToUserId", SimpleConstraint.Operator.EQUALS, dbUserId));
            // Each configured template adds one assignedToRoleId IN (subquery) alternative. With
            // neither template set, the filter covers only the user's own tasks.
            if (config.getSearchableGroupsByUser() != null)
            {
                mine.add(new InSubqueryConstraint(new PropertyValueExpression("assignedToRoleId"),
                        new MessageFormat(config.getSearchableGroupsByUser()).format(new Object[] {dbUserId})));
            }
            if (config.getSearchableGroupsByGroup() != null)
            {
                mine.add(new InSubqueryConstraint(new PropertyValueExpression("assignedToRoleId"),
                        new MessageFormat(config.getSearchableGroupsByGroup()).format(new Object[] {dbUserId})));
            }
            // The alternatives are joined by OR, so a row qualifies when it is assigned to the
            // user or to any group a template returns.
            constraints.add(new OrConstraint(mine));
        }

        // Holds up to two sort keys, the first before the second. Either may be absent, and with
        // neither the list stays empty.
        List<SortSpecifier> rowOrder = new ArrayList<SortSpecifier>(2);
        if (query.getFirstSortColumn() != null)
        {
            rowOrder.add(createSortSpecifier(query.getFirstSortColumn(), query.getFirstSortColumnOrder()));
        }
        if (query.getSecondSortColumn() != null)
        {
            rowOrder.add(createSortSpecifier(query.getSecondSortColumn(), query.getSecondSortColumnOrder()));
        }

        SqlQuery searchQuery = queryBuilder.getSearchQuery(objectType, propertyNames, constraints, rowOrder);
        // The count statement takes the same object type and constraints but no property names and
        // no order.
        SqlQuery countQuery = queryBuilder.getCountQuery(objectType, constraints);
        // A separate count is only needed when the page may not hold the whole result.
        boolean countQueryUsed = startIndex > 0 || (endIndex >= startIndex && endIndex < Integer.MAX_VALUE - 1);

        // Worked cases of the flag computed just above: start 0 with end 49 gives true; start 20
        // gives true whatever the end; start 0 with end Integer.MAX_VALUE - 1 gives false; start 0
        // with end -1 gives false.
        return new PreparedQuery(objectType, searchQuery, countQuery, propertyNames, constraints, permissions,
                                 startIndex, endIndex, countQueryUsed);
    }

    /**
     * Appends only when the name is absent, so an existing entry keeps its position. Names are
     * compared with String.equals.
     */
    private static void addIfMissing(List<String> propertyNames, String propertyName)
    {
        if (!propertyNames.contains(propertyName))
        {
            propertyNames.add(propertyName);
        }
    }

    /**
     * Sorts on the column's search result key, not on its name. The flag passed on is true only
     * when the order is exactly "ASC"; null, "asc" and "DESC" all give false.
     */
    private static SortSpecifier createSortSpecifier(Query.Column column, String columnOrder)
    {
        String columnName = column.getSearchResultKey();
        if (columnName.startsWith("businessData."))
        {
            // Business data keys keep their full prefixed name for the order expression.
            return new SortSpecifier(new BusinessDataOrderExpression(columnName), "ASC".equals(columnOrder));
        }
        // Task priority sorts by the priority's ranking, not by its name.
        if ("taskPriority".equals(columnName))
        {
            columnName = "taskPriorityRanking";
        }
        return new SortSpecifier(new PropertyValueExpression(columnName), "ASC".equals(columnOrder));
    }

    /**
     * A query ready to run: the statements, what to read from each row, and what the search needs.
     */
    public static class PreparedQuery
    {
        /**
         * The constructor stores the lists it is given, not copies, and the getters return those
         * same lists, so a change made through a getter shows in the prepared query.
         */
        private final String objectType;
        private final SqlQuery query;
        private final SqlQuery countQuery;
        /**
         * When built by prepareQuery, index 0 is always instanceId, followed by the columns and
         * then the added properties.
         */
        private final List<String> propertyNames;
        private final List<Constraint> constraints;
        private final List<ProcessSearchPermission> permissions;
        /**
         * The page bounds exactly as the caller passed them; countQueryUsed records whether these
         * bounds call for a separate count.
         */
        private final int startIndex;
        private final int endIndex;
        private final boolean countQueryUsed;

        public PreparedQuery(String objectType, SqlQuery query, SqlQuery countQuery, List<String> propertyNames,
                             List<Constraint> constraints, List<ProcessSearchPermission> permissions, int startIndex,
                             int endIndex, boolean countQueryUsed)
        {
            this.objectType = objectType;
            this.query = query;
            this.countQuery = countQuery;
            this.propertyNames = propertyNames;
            this.constraints = constraints;
            this.permissions = permissions;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.countQueryUsed = countQueryUsed;
        }

        /** "Instance" or "Task". */
        public String getObjectType()
        {
            return objectType;
        }

        public SqlQuery getQuery()
        {
            return query;
        }

        public SqlQuery getCountQuery()
        {
            return countQuery;
        }

        public List<String> getPropertyNames()
        {
            return propertyNames;
        }

        public List<Constraint> getConstraints()
        {
            return constraints;
        }

        public List<ProcessSearchPermission> getPermissions()
        {
            return permissions;
        }

        public int getStartIndex()
        {
            return startIndex;
        }

        public int getEndIndex()
        {
            return endIndex;
        }

        public boolean isCountQueryUsed()
        {
            return countQueryUsed;
        }
    }
}
