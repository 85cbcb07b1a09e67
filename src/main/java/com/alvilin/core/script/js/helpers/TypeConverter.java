/*
 * Converts search definitions and search results in both directions between the script-facing
 * Rhino objects and the internal Query, QueryResult and business-data types. Going inward,
 * toInternalQuery gives business-data column names a type from an alias list, maps built-in
 * columns through columnMapper, and turns conditions and the first two orderings into Query calls.
 * Going outward, fromInternalQuery and the fromInternalQueryResult overloads rebuild columns,
 * conditions, orderings and rows whose values line up by position with the columns, and then strip
 * the type qualifiers from business-data names. The column-metadata constants, columnMapper and
 * businessDataTypeMapper are filled once by static initializers, which run in textual order.
 * Overloads without an alias list fetch the aliases through the search delegate on every call, and
 * smaller helpers convert collections, BigDecimal and long values, strings and enum-like constant
 * classes.
 */
package com.alvilin.core.script.js.helpers;

import com.alvilin.client.delegate.SearchAPIFacadeDelegate;
import com.alvilin.client.delegate.SearchAPIFacadeDelegateFactory;
import com.alvilin.client.delegate.UserGroupAPIFacadeDelegate;
import com.alvilin.client.delegate.UserGroupAPIFacadeDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.TWOrganizeByTypesScriptable;
import com.alvilin.core.script.js.TWSearchColumnMetaDataScriptable;
import com.alvilin.core.script.js.TWSearchColumnScriptable;
import com.alvilin.core.script.js.TWSearchConditionScriptable;
import com.alvilin.core.script.js.TWSearchOrderingScriptable;
import com.alvilin.core.script.js.TWSearchResultRowScriptable;
import com.alvilin.core.script.js.TWSearchResultsScriptable;
import com.alvilin.core.script.js.TWSearchScriptable;
import com.alvilin.psapi.data.BusinessDataAlias;
import com.alvilin.psapi.data.BusinessDataType;
import com.alvilin.psapi.data.BusinessDataUtil;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.QueryResult;
import com.alvilin.psapi.data.UserGroup;
import com.alvilin.utility.collections.Mapper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Scriptable;

/**
 * This class provides set of helpers to convert public JS objects to internal
 * objects and back.
 *
 *
 */
public class TypeConverter {

    /**
     * Only getBusinessDataAliases writes to this logger.
     */
    private static Logger logger = Logger.getLogger(TypeConverter.class);
    /**
     * Shared immutable empty list that getUserMembership returns for a null user id or a null
     * delegate answer; adding to it throws UnsupportedOperationException, so callers must not
     * modify what they receive.
     */
    private static List<UserGroup> EMPTY_USER_GROUP_LIST = Collections.emptyList();
    /**
     * Holds every column metadata constant declared as a public static field of ProcessColumns,
     * ProcessInstanceColumns and TaskColumns, wrapped so callers cannot change it; within each
     * group the order follows HashSet iteration, not declaration order.
     */
    public final static List<TWSearchColumnMetaDataScriptable> ALL_COLUMNS_LIST;

    static {
        // Runs before the static initializers further down; getConstants reads only the nested
        // interfaces, whose fields are initialized on first reflective access, so this block does
        // not depend on columnMapper or the key providers existing yet.
        List<TWSearchColumnMetaDataScriptable> columns = new ArrayList<TWSearchColumnMetaDataScriptable>();
        columns.addAll(getConstants(ProcessColumns.class, TWSearchColumnMetaDataScriptable.class));
        columns.addAll(getConstants(ProcessInstanceColumns.class, TWSearchColumnMetaDataScriptable.class));
        columns.addAll(getConstants(TaskColumns.class, TWSearchColumnMetaDataScriptable.class));
        ALL_COLUMNS_LIST = Collections.unmodifiableList(columns);
    }

    /**
     * Protected to avoid direct TypeConverter instances.
     */
    protected TypeConverter() {
    }

    /**
     * Rebuilds a script search object from an internal Query; a null query yields null. Every
     * child object (columns, conditions, orderings) is initialized with the new search as its
     * parent scope, so the result is one connected object graph.
     */
    public static TWSearchScriptable fromInternalQuery(Query query, Scriptable scope) throws AlraNoException {
        if (query == null) {
            return null;
        }
        TWSearchScriptable jsSearch = new TWSearchScriptable();
        JSHelper.initJSObject(jsSearch, scope);

        // Only these two exact strings are accepted; any other organization, including null,
        // aborts with AlraNoException before any column is read.
        if ("byTask".equals(query.getOrganization())) {
            jsSearch.setOrganizeBy(TWOrganizeByTypesScriptable.Type.Task);
        } else if ("byInstance".equals(query.getOrganization())) {
            jsSearch.setOrganizeBy(TWOrganizeByTypesScriptable.Type.ProcessInstance);
        } else {
            throw new AlraNoException("Unrecognized organization type: " + query.getOrganization());
        }

        Collection allColumns = query.getAllColumns();

        // A null column collection becomes an empty list, so the returned search never has a null
        // columns value.
        if (allColumns == null) {
            jsSearch.setColumns(new ArrayList<TWSearchColumnScriptable>());
        } else {
            List<TWSearchColumnScriptable> columns = new ArrayList<TWSearchColumnScriptable>(allColumns.size());
            for (Object columnObj : allColumns) {
                // The collection is raw; each element is cast to Query.Column, so an element of
                // another type fails with ClassCastException.
                Query.Column coreColumn = (Query.Column) columnObj;
                TWSearchColumnScriptable column = fromInternalColumn(coreColumn, jsSearch);
                JSHelper.initJSObject(column, jsSearch);
                columns.add(column);
            }
            jsSearch.setColumns(columns);
        }

        // Same null-to-empty rule as for columns; each constraint is converted and scoped inside
        // fromInternalConstraint.
        Collection coreConstraints = query.getConstraints();
        if (coreConstraints == null) {
            jsSearch.setConditions(new ArrayList<TWSearchConditionScriptable>());
        } else {
            List<TWSearchConditionScriptable> constraints = new ArrayList<TWSearchConditionScriptable>(coreConstraints.size());
            for (Object obj: coreConstraints) {
                Query.Constraint constrCore = (Query.Constraint) obj;
                TWSearchConditionScriptable constraint = fromInternalConstraint(constrCore, jsSearch);
                constraints.add(constraint);
            }
            jsSearch.setConditions(constraints);
        }

        // Internally at most two orderings exist; each is kept only when both its column and its
        // order string are set.
        List<TWSearchOrderingScriptable> orderBy = new ArrayList<TWSearchOrderingScriptable>();
        if (query.getFirstSortColumn() != null && query.getFirstSortColumnOrder() != null) {
            TWSearchOrderingScriptable order = new TWSearchOrderingScriptable();
            JSHelper.initJSObject(order, jsSearch);
            order.setColumn(fromInternalColumn(query.getFirstSortColumn(), order));
            // Only the exact string "ASC" means ascending; any other non-null value, such as "asc"
            // or "DESC", becomes Descending.
            order.setOrder("ASC".equals(query.getFirstSortColumnOrder()) ? TWSearchOrderingScriptable.OrdersScriptable.Type.Ascending
                    : TWSearchOrderingScriptable.OrdersScriptable.Type.Descending);
            orderBy.add(order);
        }
        // The second ordering follows the same rules and is appended after the first, so list
        // position matches sort priority.
        if (query.getSecondSortColumn() != null && query.getSecondSortColumnOrder() != null) {
            TWSearchOrderingScriptable order = new TWSearchOrderingScriptable();
            JSHelper.initJSObject(order, jsSearch);
            order.setColumn(fromInternalColumn(query.getSecondSortColumn(), order));
            order.setOrder("ASC".equals(query.getSecondSortColumnOrder()) ? TWSearchOrderingScriptable.OrdersScriptable.Type.Ascending
                    : TWSearchOrderingScriptable.OrdersScriptable.Type.Descending);
            orderBy.add(order);
        }
        jsSearch.setOrderBy(orderBy);

        return jsSearch;
    }

    /**
     * Business-data columns take their name from the search result key with the type qualifier
     * removed by extractPureName; all other columns are resolved from the internal name through
     * fromInternalColumnName, which needs a name columnMapper knows or one starting with
     * "businessData.".
     */
    private static TWSearchColumnScriptable fromInternalColumn(Query.Column coreColumn, Scriptable scope) {
        TWSearchColumnScriptable column;
        if (coreColumn instanceof Query.BusinessDataColumn) {
            column = new TWSearchColumnScriptable(TWSearchColumnScriptable.Types.Type.BusinessData, BusinessDataUtil.extractPureName(coreColumn.getSearchResultKey()));
        } else {
            column = fromInternalColumnName(coreColumn.getName());
        }
        JSHelper.initJSObject(column, scope);
        return column;
    }

    /**
     * Builds an internal Query from a script search, resolving business-data types from aliases; a
     * null search yields null. The script's column objects are changed in place:
     * correctSearchColumnForInternal rewrites untyped business-data names to their type-qualified
     * form, and that form stays on the script objects afterwards.
     */
    public static Query toInternalQuery(TWSearchScriptable search, List<BusinessDataAlias> aliases) throws AlraNoException {
        if (search == null) {
            return null;
        }
        Query query = Query.createEmpty();
        // Uses the same default format as toConditionValue, so Date and Calendar condition values
        // are written in the format the query is given here.
        query.setUserDateTimeFormat(getDefaultDateTimeFormat());

        // organize by
        switch (search.getOrganizeBy()) {
            case ProcessInstance:
                query.setOrganization("byInstance");
                break;
            case Task:
                query.setOrganization("byTask");
                break;
            // Reached for any other enum constant; a null organizeBy fails earlier with
            // NullPointerException, because switching on a null enum throws.
            default:
                throw new IllegalArgumentException("Search must specify either ProcessInstance or Task for OrganizedByType");
        }

        // columns
        List<TWSearchColumnScriptable> columns = search.getColumns();

        // A null column list adds no result columns to the query.
        if (columns != null) {
            for (TWSearchColumnScriptable column : columns) {
                // Qualification must happen before the key lookup below, because
                // toInternalColumnKey and addBusinessDataResult read the name after it has been
                // given its type.
                correctSearchColumnForInternal(column, aliases);
                validateColumn(column);

                switch (column.getType()) {
                    // Process-level and instance-level columns both go into the instance results;
                    // only Task columns use the task results.
                    case ProcessInstance:
                        query.addInstanceResult(toInternalColumnKey(column, aliases));
                        break;
                    case Process:
                        query.addInstanceResult(toInternalColumnKey(column, aliases));
                        break;
                    case Task:
                        query.addTaskResult(toInternalColumnKey(column, aliases));
                        break;
                    case BusinessData:
                        // The type-qualified name is passed as both arguments of
                        // addBusinessDataResult.
                        query.addBusinessDataResult(column.getName(), column.getName());
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported column type '" + column.getClass() + "'.");
                }
            }
        }

        // constraints (rows/conditions)
        List<TWSearchConditionScriptable> constraints = search.getConditions();
        if (constraints != null) {
            for (TWSearchConditionScriptable constraint : constraints) {
                // A null entry in the condition list throws IllegalArgumentException here.
                validateConstraint(constraint);
                Object value = constraint.getValue();

                TWSearchColumnScriptable column = constraint.getColumn();

                // Rewrites the condition's column in place, like the result columns above, so the
                // branch below always sees a type-qualified business-data name.
                correctSearchColumnForInternal(column, aliases);

                if (TWSearchColumnScriptable.Types.Type.BusinessData.equals(column.getType())) {
                    // Business-data conditions split the qualified name back into its pure name
                    // and its type through BusinessDataUtil; the value is turned into a string by
                    // toConditionValue, so a Date is formatted with the default date-time format.
                    query.addBusinessDataConstraint(
                            BusinessDataUtil.extractPureName(column.getName()),
                            BusinessDataUtil.extractBDTypeFromName(column.getName()),
                            toInternalOperator(constraint.getOperator()),
                            toConditionValue(value));
                } else {
                    // Other conditions use the mapped internal key, e.g. a Task column matching
                    // TaskColumns.DUE_DATE becomes "taskDueDate"; the value is always sent as a
                    // string, and null becomes the empty string.
                    query.addConstraint(
                            toInternalColumnKey(constraint.getColumn(), aliases),
                            toInternalOperator(constraint.getOperator()),
                            toConditionValue(value));
                }

            }
        }

        // order
        if ((search.getOrderBy() != null) && (search.getOrderBy().size() > 0)) {

            // The first sorted column
            if ((search.getOrderBy().size() > 0) && (search.getOrderBy().get(0) != null)) {

                // Only the first two orderings are used; any further entries in orderBy are
                // ignored.
                TWSearchColumnScriptable column = search.getOrderBy().get(0).getColumn();

                correctSearchColumnForInternal(column, aliases);

                validateColumn(column);
                TWSearchOrderingScriptable.OrdersScriptable.Type order = search.getOrderBy().get(0).getOrder();

                // Business-data sort columns use the type-qualified name itself, while other
                // columns use the mapped internal key such as "taskPriority".
                if (TWSearchColumnScriptable.Types.Type.BusinessData.equals(column.getType())) {
                    query.setFirstSortColumn(column.getName());
                } else {
                    query.setFirstSortColumn(toInternalColumnKey(column, aliases));
                }

                // Ascending gives "ASC"; Descending and a null order both give "DESC".
                query.setFirstSortColumnOrder((TWSearchOrderingScriptable.OrdersScriptable.Type.Ascending.equals(order)) ? "ASC" : "DESC"); // Assuming all to be valid
            }

            // The second sorted column
            if ((search.getOrderBy().size() > 1) && (search.getOrderBy().get(1) != null)) {
                TWSearchColumnScriptable column = search.getOrderBy().get(1).getColumn();

                correctSearchColumnForInternal(column, aliases);

                validateColumn(column);
                TWSearchOrderingScriptable.OrdersScriptable.Type order = search.getOrderBy().get(1).getOrder();

                if (TWSearchColumnScriptable.Types.Type.BusinessData.equals(column.getType())) {
                    query.setSecondSortColumn(column.getName());
                } else {
                    query.setSecondSortColumn(toInternalColumnKey(column, aliases));
                }

                query.setSecondSortColumnOrder((TWSearchOrderingScriptable.OrdersScriptable.Type.Ascending.equals(order)) ? "ASC" : "DESC"); // Assuming all to be valid
            }
        }

        return query;
    }

    /**
     * Changes only business-data columns whose name carries no type. The first alias with an
     * exactly equal name supplies the type, and without a match the type is
     * BusinessDataType.UNKNOWN, so an unqualified business-data name never reaches the query. A
     * null alias list throws NullPointerException as soon as such a column is met.
     */
    private static void correctSearchColumnForInternal(TWSearchColumnScriptable column, List<BusinessDataAlias> aliases) throws AlraNoException {
        if (TWSearchColumnScriptable.Types.Type.BusinessData.equals(column.getType()) && !BusinessDataUtil.containsType(column.getName())) {
            for (BusinessDataAlias alias: aliases) {
                if (alias.getName().equals(column.getName())) {
                    column.setName(new BusinessDataAlias(column.getName(), alias.getType()).getTypeQualifiedVariableName());
                    return;
                }
            }
            column.setName(new BusinessDataAlias(column.getName(), BusinessDataType.UNKNOWN).getTypeQualifiedVariableName());
        }
    }

    /**
     * Reverse step for results: strips the type from a business-data name, so scripts see the
     * plain variable name.
     */
    private static void correctSearchColumnForExternal(TWSearchColumnMetaDataScriptable column) {
        if (TWSearchColumnScriptable.Types.Type.BusinessData.equals(column.getType()) && BusinessDataUtil.containsType(column.getName())) {
            column.setName(BusinessDataUtil.removeBDTypeFromName(column.getName()));
        }
    }

    /**
     * Changes each column in place; every caller runs it after the rows are built, so the row
     * lookups in toResultRow use the names as they were before stripping.
     */
    private static void correctSearchColumnsForExternal(List<TWSearchColumnMetaDataScriptable> columns) {
        for (TWSearchColumnMetaDataScriptable column : columns) {
            correctSearchColumnForExternal(column);
        }
    }

    private static void validateColumn(TWSearchColumnScriptable column) throws IllegalArgumentException {
        if (column == null) {
            throw new IllegalArgumentException("Column is null.");
        }
    }

    private static void validateConstraint(TWSearchConditionScriptable constraint) throws IllegalArgumentException {
        if (constraint == null) {
            throw new IllegalArgumentException("Constraint is null.");
        }
    }

    /**
     * Transforms internal result list of maps from QueryResult into single
     * TWSearchResultsScriptable
     *
     */
    public static TWSearchResultsScriptable fromInternalQueryResult(QueryResult queryResult, Query query, Scriptable scope, List<BusinessDataAlias> aliases) throws AlraNoException {
        // A null QueryResult yields null before any JS object is created.
        if (queryResult == null) {
            return null;
        }
        TWSearchResultsScriptable result = new TWSearchResultsScriptable();
        JSHelper.initJSObject(result, scope);


        // Columns start as an empty list, so the result has a columns value even before the real
        // list replaces it.
        result.setColumns(new ArrayList<TWSearchColumnMetaDataScriptable>());

        if (queryResult != null) {

            // The query, not the result, defines the columns; query columns without a mapping are
            // dropped there, and rows are built from the same list, so row values stay aligned by
            // position with the returned columns.
            List<TWSearchColumnMetaDataScriptable> columns = getSearchColumnMetaDataFromQuery(query, result, aliases);
            result.setColumns(columns);

            List<TWSearchResultRowScriptable> rows = new ArrayList();
            // One row per result map, in the order getResults returns them.
            for (Map<String, Object> rowMap : queryResult.getResults()) {
                rows.add(toResultRow(rowMap, columns, result));
            }
            result.setRows(rows);
        }
        correctSearchColumnsForExternal(result.getColumns());
        return result;
    }

    /**
     * Produces one row whose value at position i belongs to columns.get(i); a key missing from the
     * map gives null at that position.
     */
    private static TWSearchResultRowScriptable toResultRow(Map<String, Object> map, List<TWSearchColumnMetaDataScriptable> columns, Scriptable scope) {
        List<Object> rowObjects = new ArrayList<Object>();
        for (TWSearchColumnMetaDataScriptable column : columns) {
            Object value;
            // Business-data DateTime columns stand for both DATE and TIME variables, so the map is
            // read with the DATE-qualified key first and with the TIME-qualified key only when
            // that yields null.
            if (TWSearchColumnScriptable.Types.Type.BusinessData.equals(column.getType()) && TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.DateTime.equals(column.getValueType())) {
                String dateKey = "businessData."
                                + new BusinessDataAlias(column.getName(), BusinessDataType.DATE).getTypeQualifiedVariableName();
                value = map.get(dateKey);
                if (value == null) {
                    String timeKey = "businessData."
                                    + new BusinessDataAlias(column.getName(), BusinessDataType.TIME).getTypeQualifiedVariableName();
                    value = map.get(timeKey);
                }
            } else {
                // Other columns use the key toInternalColumnKey builds: a mapped internal name
                // such as "taskDueDate", or "businessData." plus the type-qualified name for
                // business data.
                value = map.get(toInternalColumnKey(column));
                // Boolean columns can arrive as strings such as "1" or "T"; these become Boolean
                // before the general conversion below.
                if (TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.Boolean.equals(column.getValueType()) && (value instanceof String)) {
                    value = TypeConverter.stringToBoolean((String) value);
                }
            }
            // BigDecimal values become long or double according to the column's value type; other
            // values pass through unchanged.
            rowObjects.add(convertToJSSupportedType(value, column.getValueType()));
        }
        TWSearchResultRowScriptable resultRow = new TWSearchResultRowScriptable(rowObjects);
        JSHelper.initJSObject(resultRow, scope);
        return resultRow;

    }

    /**
     * Convert string to boolean
     *
     */
    public static Boolean stringToBoolean(String str) {
        // Null stays null rather than becoming false.
        if (str == null) {
            return null;
        }
        // After trimming, "1", "t" or "T", and "true" in any case give true; everything else,
        // including "yes", "0" and the empty string, gives false. E.g. " TRUE " trims to "TRUE",
        // which parseBoolean accepts.
        str = str.trim();
        return (str.equals("1") || str.equalsIgnoreCase("T") || Boolean.parseBoolean(str)) ? true : false;
    }

    /**
     * Builds result column metadata from a script search's own columns, keeping their order;
     * search.getColumns() must not be null. Business-data columns get a value type from the alias
     * list (UNKNOWN when no alias matches) and the iaAlias result as their last argument; any
     * other column must match a registered constant or an IllegalArgumentException is thrown.
     */
    public static List<TWSearchColumnMetaDataScriptable> getSearchColumnMetaDataFromSearch(TWSearchScriptable search, List<BusinessDataAlias> aliases) throws AlraNoException {
        List<TWSearchColumnMetaDataScriptable> columns = new ArrayList<TWSearchColumnMetaDataScriptable>();
        for (TWSearchColumnScriptable col : search.getColumns()) {
            TWSearchColumnMetaDataScriptable column;
            if (TWSearchColumnScriptable.Types.Type.BusinessData.equals(col.getType())) {
                column = new TWSearchColumnMetaDataScriptable(
                        TWSearchColumnScriptable.Types.Type.BusinessData,
                        col.getName(),
                        businessDataTypeToValueType(findBusinessDataTypeFor(col.getName(), aliases)),
                        iaAlias(col.getName(), aliases));
            } else {
                // The key joins type and name in the same format as
                // searchColumnMetaDataKeyProvider, the provider columnMapper was built with, so a
                // search column with the same type and name as a registered constant finds that
                // constant.
                column = columnMapper.getExternalValue(searchColumnKeyProvider.getKey(col));
                if (column == null) {
                    throw new IllegalArgumentException("Invalid search column " + col);
                }
            }
            columns.add(column);
        }
        return columns;
    }

    /**
     * Builds result column metadata from an internal Query's columns; query must be non-null,
     * which is asserted and then relied on by getAllColumns. Every returned column is initialized
     * with the given scope.
     */
    public static List<TWSearchColumnMetaDataScriptable> getSearchColumnMetaDataFromQuery(Query query, Scriptable scope, List<BusinessDataAlias> aliases) throws AlraNoException {
        assert query != null;

        List<TWSearchColumnMetaDataScriptable> columns = new ArrayList<TWSearchColumnMetaDataScriptable>();
        for (Object colObj : query.getAllColumns()) {
            Query.Column col = (Query.Column) colObj;
            TWSearchColumnMetaDataScriptable column;
            if (col instanceof Query.BusinessDataColumn) {
                Query.BusinessDataColumn bdCol = (Query.BusinessDataColumn) col;
                // The pure name becomes the script-visible name and the column's alias goes to the
                // five-argument constructor, while the value type comes from the type embedded in
                // the search result key, so DATE and TIME both give DateTime.
                String name = BusinessDataUtil.extractPureName(bdCol.getSearchResultKey());
                column = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.BusinessData, name, bdCol.getAlias(),
                        businessDataTypeToValueType(BusinessDataUtil.extractBDTypeFromName(bdCol.getSearchResultKey())), iaAlias(name, aliases));
            } else if (columnMapper.hasMappingForInternalValue(col.getSearchResultKey())) {
                column = columnMapper.toExternalValue(col.getSearchResultKey());
            } else {
                // its a column with no mapping, skip it
                continue;
            }
            JSHelper.initJSObject(column, scope);
            columns.add(column);
        }
        return columns;
    }

    /**
     * Result conversion driven by the script search rather than a Query: columns come from
     * getSearchColumnMetaDataFromSearch, and rows are scoped to the new result object. A null
     * result list yields null.
     */
    public static TWSearchResultsScriptable fromInternalQueryResult(List<Map<String, Object>> results, TWSearchScriptable search, List<BusinessDataAlias> aliases) throws AlraNoException {
        if (results == null) {
            return null;
        }

        TWSearchResultsScriptable result = new TWSearchResultsScriptable();

        List<TWSearchColumnMetaDataScriptable> columns = getSearchColumnMetaDataFromSearch(search, aliases);
        result.setColumns(columns);
        List<TWSearchResultRowScriptable> rows = new ArrayList(results.size());
        for (Map<String, Object> rowMap : results) {
            rows.add(toResultRow(rowMap, columns, result));
        }
        result.setRows(rows);

        // Runs after the rows are built, for the reason given at correctSearchColumnsForExternal.
        correctSearchColumnsForExternal(result.getColumns());
        return result;
    }

    /**
     * Transforms internal result list of maps into single
     * TWSearchResultsScriptable object.
     */
    public static TWSearchResultsScriptable fromInternalQueryResult(List<Map<String, Object>> results, Query query, List<BusinessDataAlias> aliases) throws AlraNoException {
        // Null results give null; otherwise the steps match the search-based overload, but the
        // columns come from the query, so unmapped query columns are left out of both the columns
        // and the rows.
        if (results == null) {
            return null;
        }

        TWSearchResultsScriptable result = new TWSearchResultsScriptable();
        // The new result object serves as scope for the column objects.
        List<TWSearchColumnMetaDataScriptable> columns = getSearchColumnMetaDataFromQuery(query, result, aliases);
        result.setColumns(columns);
        List<TWSearchResultRowScriptable> rows = new ArrayList(results.size());
        for (Map<String, Object> rowMap : results) {
            rows.add(toResultRow(rowMap, columns, result));
        }
        result.setRows(rows);

        correctSearchColumnsForExternal(result.getColumns());
        return result;
    }

    /**
     * Transforms internal constraint (Message Constraint) into outer public JS
     * constraint (TWSearchConditionScriptable object)
     *
     */
    public static TWSearchConditionScriptable fromInternalConstraint(Query.Constraint constraintCore, Scriptable scope) {
        // Converts one internal constraint; the new condition is scoped to the caller's scope, and
        // its column is scoped to the condition.
        TWSearchConditionScriptable constraint = new TWSearchConditionScriptable();
        JSHelper.initJSObject(constraint, scope);
        TWSearchColumnScriptable column;
        if (constraintCore instanceof Query.BusinessDataConstraint) {
            // Business-data constraint column names are used as stored, without extractPureName,
            // unlike the result columns in fromInternalColumn.
            column = new TWSearchColumnScriptable(TWSearchColumnScriptable.Types.Type.BusinessData, constraintCore.getColumnName());
        } else {
            // Any other name must be registered in columnMapper or start with "businessData.".
            column = fromInternalColumnName(constraintCore.getColumnName());
        }
        JSHelper.initJSObject(column, constraint);
        constraint.setColumn(column);
        // A missing operator stays null instead of reaching fromInternalOperator.
        constraint.setOperator(constraintCore.getOperator() != null ? fromInternalOperator(constraintCore.getOperator()) : null);
        // The value is passed on as it is, with no conversion from the string form that
        // toConditionValue produces.
        constraint.setValue(constraintCore.getValue());
        return constraint;
    }

    /**
     * Converts Messaging operator into JS search operator.
     *
     */
    public final static TWSearchConditionScriptable.OperationsScriptable.Type fromInternalOperator(Query.Operator operator) {
        // Six operators are supported, matching toInternalOperator case for case; any other
        // Query.Operator throws IllegalArgumentException.
        if (operator == null) {
            return null;
        }
        if (Query.Operator.CONTAINS.equals(operator)) {
            return TWSearchConditionScriptable.OperationsScriptable.Type.Contains;
        } else if (Query.Operator.EQUALS.equals(operator)) {
            return TWSearchConditionScriptable.OperationsScriptable.Type.Equals;
        } else if (Query.Operator.GREATER_THAN.equals(operator)) {
            return TWSearchConditionScriptable.OperationsScriptable.Type.GreaterThan;
        } else if (Query.Operator.LESS_THAN.equals(operator)) {
            return TWSearchConditionScriptable.OperationsScriptable.Type.LessThan;
        } else if (Query.Operator.NOT_EQUALS.equals(operator)) {
            return TWSearchConditionScriptable.OperationsScriptable.Type.NotEquals;
        } else if (Query.Operator.STARTS_WITH.equals(operator)) {
            return TWSearchConditionScriptable.OperationsScriptable.Type.StartsWith;
        } else {
            throw new IllegalArgumentException("Operator " + operator + " is not supported.");
        }
    }

    /**
     * Converts the name of an outer JS operator into Messaging operator.
     *
     */
    public final static Query.Operator toInternalOperator(String jsOperator) {
        // The name must match an enum constant exactly, e.g. "GreaterThan"; "greaterthan" or an
        // unknown name makes valueOf throw IllegalArgumentException, and null throws
        // NullPointerException.
        return toInternalOperator(TWSearchConditionScriptable.OperationsScriptable.Type.valueOf(jsOperator));
    }

    /**
     * Converts an outer JS operator into Messaging operator.
     *
     */
    public final static Query.Operator toInternalOperator(TWSearchConditionScriptable.OperationsScriptable.Type operator) {
        // Null in gives null out, so conditions without an operator pass through.
        if (operator == null) {
            return null;
        }
        switch (operator) {
            case Equals:
                return Query.Operator.EQUALS;
            case Contains:
                return Query.Operator.CONTAINS;
            case GreaterThan:
                return Query.Operator.GREATER_THAN;
            case LessThan:
                return Query.Operator.LESS_THAN;
            case NotEquals:
                return Query.Operator.NOT_EQUALS;
            case StartsWith:
                return Query.Operator.STARTS_WITH;
            default:
                throw new IllegalArgumentException("Operator " + operator + " is not supported.");
        }
    }

    /**
     * Used to clear objects returned from search API to valid JS objects. Eg.
     * change BigDecimal to long or double
     *
     * @param value
     * @param toType
     * @return
     */
    private static Object convertToJSSupportedType(Object value, TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type toType) {
        // Only BigDecimal values are converted; everything else, such as Date, String or Boolean,
        // is returned unchanged.
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            BigDecimal bdValue = (BigDecimal) value;
            if (TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.Integer.equals(toType)) {
                // The assert runs only with assertions enabled; otherwise a fractional value is
                // truncated, e.g. 12.7 becomes 12L.
                assert bdValue.doubleValue() - bdValue.longValue() == 0;
                return bdValue.longValue();
            }
            if (TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.Decimal.equals(toType)) {
                // Decimal columns get a double, so digits beyond double precision are rounded.
                return bdValue.doubleValue();
            }
            // A BigDecimal in a column of any other value type, such as String, DateTime or
            // Boolean, is rejected.
            assert false : "toType is incorrect";
            throw new IllegalArgumentException("toType is incorrect");
        }
        return value;
    }

    /**
     * Returns internal key (to map results from QueryResult) for the given
     * TWSearchColumnScriptable
     *
     * @param column
     * @return
     */
    public static String toInternalColumnKey(TWSearchColumnScriptable column, Collection<BusinessDataAlias> aliases) {
        // Business-data columns return the type-qualified name without the "businessData." prefix,
        // with the type taken from the alias list (UNKNOWN when absent); other columns are mapped
        // through their "type.name" key and throw when unregistered.
        if (TWSearchColumnScriptable.Types.Type.BusinessData.equals(column.getType())) {
            return toInternalBusinessDataColumnKey(column.getName(), findBusinessDataTypeFor(column.getName(), aliases));
        }
        String internalColumn = columnMapper.toInternalValueByExternalKey(searchColumnKeyProvider.getKey(column));
        if (internalColumn == null) {
            throw new IllegalArgumentException("Cannot find internal column for search solumn '" + column + "'");
        }
        return internalColumn;
    }

    /**
     * Returns internal key (to map results from QueryResult) for the given
     * TWSearchColumnMetaDataScriptable
     *
     * @param column
     * @return
     */
    public static String toInternalColumnKey(TWSearchColumnMetaDataScriptable column) {
        // Here the business-data key carries the "businessData." prefix, and its type comes from
        // the column's value type rather than from aliases, so a DateTime column always yields the
        // DATE form.
        if (TWSearchColumnScriptable.Types.Type.BusinessData.equals(column.getType())) {
            return toInternalBusinessDataColumnKey(column.getName(), column.getValueType());
        }
        // The lookup uses the metadata object itself, which columnMapper keys with
        // searchColumnMetaDataKeyProvider.
        String internalColumn = columnMapper.toInternalValue(column);
        if (internalColumn == null) {
            throw new IllegalArgumentException("Cannot find internal column for search column '" + column + "'");
        }
        return internalColumn;
    }

    /**
     * Returns internal key of BusinessData column
     *
     * @param name
     * @param valueType
     * @return
     */
    public static String toInternalBusinessDataColumnKey(String name, TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type valueType) {
        // Example: the value type DateTime becomes DATE through columnValueTypeToBusinessDataType,
        // so the key is "businessData." followed by the DATE-qualified name, the same form
        // toResultRow reads first.
        return "businessData."
               + new BusinessDataAlias(name, columnValueTypeToBusinessDataType(valueType)).getTypeQualifiedVariableName();
    }

    /**
     * Returns internal key of BusinessData column.
     *
     * @param name
     * @param type
     * @return
     */
    public static String toInternalBusinessDataColumnKey(String name, BusinessDataType type) {
        // Unlike the value-type overload, no "businessData." prefix is added.
        return new BusinessDataAlias(name, type).getTypeQualifiedVariableName();
    }

    /**
     * Returns JS search column for the given internal key (according to the
     * columnMapper and for BusinesData custom columns).
     *
     */
    public static TWSearchColumnScriptable fromInternalColumnName(String internalColumnKey) {
        TWSearchColumnScriptable outerCol = null;
        // Everything after the "businessData." prefix becomes the name unchanged, including any
        // type qualifier; e.g. "businessData.x" gives a BusinessData column named x.
        if (internalColumnKey.startsWith("businessData.")) {
            outerCol = new TWSearchColumnScriptable(TWSearchColumnScriptable.Types.Type.BusinessData, internalColumnKey.substring("businessData.".length()));
        } else {
            // Any other key must be registered in columnMapper, e.g. "instanceStatus" gives the
            // ProcessInstance column of ProcessInstanceColumns.STATUS.
            TWSearchColumnMetaDataScriptable searchColumnMetaData = columnMapper.toExternalValueByInternalKey(internalColumnKey);
            outerCol = new TWSearchColumnScriptable(searchColumnMetaData.getType(), searchColumnMetaData.getName());
        }
        if (outerCol == null) {
            assert false;
            throw new IllegalArgumentException("Cannot find outer column for '" + internalColumnKey + "'.");
        }
        return outerCol;
    }

    // Helpers - conversions and similar

    /**
     * Converts an collection into array of elements of the given type.
     *
     * @param <T>
     * @param list Collection of element of T type.
     * @param type Expected type of elements in the parameter 'list' of this
     * method.
     * @return Array of elements of the given type (T) - may be empty; null if
     * the list is null.
     */
    public static <T> T[] toArray(Collection<T> list, Class<T> type) {
        // Null gives null; an empty collection gives a zero-length array of the requested
        // component type.
        if (list == null) {
            return null;
        }
        // Array.newInstance creates a T[] of exactly list.size() elements, which toArray fills in
        // iteration order.
        return list.toArray((T[]) Array.newInstance(type, list.size()));
    }

    /**
     * Converts array to List
     */
    public static <T> List<T> toList(T[] array) {
        if (array == null) {
            return null;
        }
        // Copying into a new ArrayList detaches the list from the array, so the list can grow and
        // later writes to the array do not show in it.
        return new ArrayList<T>(Arrays.asList(array));
    }

    /**
     * Static converter used to convert long to BigDecimal. The value -1L is
     * converted to null.
     *
     * @param value
     * @return
     */
    public static BigDecimal toBigDecimal(long value) {
        // -1 marks an absent value, so a real -1 does not survive a round trip: fromBigDecimal(new
        // BigDecimal(-1)) gives -1L, and toBigDecimal(-1L) gives null.
        return (value != -1L) ? new BigDecimal(value) : null;
    }

    /**
     * Converts BigDecimal to long. In case parameter 'value' is null, returned
     * value will be -1L.
     *
     * @param value
     * @return
     */
    public static long fromBigDecimal(BigDecimal value) {
        // longValue drops any fraction, e.g. 2.9 becomes 2; null becomes -1L.
        return (value != null) ? value.longValue() : -1L;
    }

    /**
     * Converts an array of BigDecimal to array of long.
     *
     * @param values Array of BigDecimal values.
     * @return Array of long values - null if values is null.
     */
    public static long[] fromBigDecimal(BigDecimal[] values) {
        if (values == null) {
            return null;
        }
        long[] longValues = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            // Null elements become -1L, as in the single-value overload.
            longValues[i] = fromBigDecimal(values[i]);
        }
        return longValues;
    }

    /**
     * Converts list of BigDecimal objects to array of long values .
     *
     * @param values Collection of BigDecimal values.
     * @return Array of long values - null if values is null.
     */
    public static long[] fromBigDecimal(Collection<BigDecimal> values) {
        if (values == null) {
            return null;
        }
        long[] longValues = new long[values.size()];
        int i = 0;
        for (BigDecimal val : values) {
            // Values are written in the collection's iteration order, with i as the next array
            // position.
            longValues[i++] = fromBigDecimal(val);
        }
        return longValues;
    }

    /**
     * Converts array of long values into List of BigDecimal values.
     *
     * @param values Array of long values.
     * @return List of BigDecimal - null if values is null.
     */
    public static List<BigDecimal> toBigDecimal(long[] values) {
        if (values == null) {
            return null;
        }
        // Each -1 in the array becomes a null element, so the returned list can contain nulls.
        List<BigDecimal> longValues = new ArrayList(values.length);
        for (int i = 0; i < values.length; i++) {
            longValues.add(toBigDecimal(values[i]));
        }
        return longValues;
    }

    /**
     * Returns collection of roles, which this user (identified by userID) is
     * member of. Returned collection may be empty (if user is not a member of
     * any role), but never null.
     *
     * @param userID
     * @return
     */
    public static Collection<UserGroup> getUserMembership(BigDecimal userID) throws AlraNoException {
        // A null id returns the shared empty list without calling the delegate.
        if (userID == null) {
            return EMPTY_USER_GROUP_LIST;
        }
        // A new delegate is obtained from the factory on each call; a null answer is replaced by
        // the shared empty list.
        Collection<UserGroup> roles = getUserGroupDelegate().getUserMemberships(userID);
        return ((roles == null) ? EMPTY_USER_GROUP_LIST : roles);
    }

    /**
     * Internal utility - do not call this directly.
     */
    private static String toConditionValue(Object value) {
        // A Date or Calendar is formatted with the JVM default locale date-time format, the same
        // one set as the query's user format in toInternalQuery. null becomes the empty string,
        // and any other value uses toString().
        if (value instanceof Date) {
            return getDefaultDateTimeFormat().format((Date) value);
        } else if (value instanceof Calendar) {
            return getDefaultDateTimeFormat().format(((Calendar) value).getTime());
        } else {
            return (value != null) ? value.toString() : "";
        }
    }

    // Delegates

    private static UserGroupAPIFacadeDelegate getUserGroupDelegate() {
        // Creates a new delegate instance on each call instead of keeping one.
        return UserGroupAPIFacadeDelegateFactory.getInstance().newInstance();
    }

    private static SearchAPIFacadeDelegate getSearchDelegate() {
        return SearchAPIFacadeDelegateFactory.getInstance().newInstance();
    }

    /**
     * Returns list of all constants (static public fields) of given type
     *
     */
    public static <T> Collection<T> getConstants(Class<?> targetClass, Class<T> constantType) {
        // Collects into a HashSet, so equal constants collapse into one and the iteration order is
        // unspecified.
        Set<T> constants = new HashSet<T>();
        // getFields lists public fields, including those inherited from superinterfaces.
        for (Field f : targetClass.getFields()) {
            try {
                // The field type must be exactly constantType; fields declared with a subtype or a
                // supertype are skipped.
                if (f.getType() == constantType && (f.getModifiers() & Modifier.STATIC) != 0 && (f.getModifiers() & Modifier.PUBLIC) != 0) {
                    // Any reflective failure skips that field, so it is missing from the result
                    // without any log entry.
                    constants.add((T) f.get(null));
                }
            } catch (Exception ex) {
                // Ignore
            }
        }
        return constants;
    }

    /**
     * Returns list of strings from enum-like class
     *
     */
    public static List<String> axisEnumToStrings(Class<?> axisEnumClass) {
        // Picks the enum-like constants of a class: a public field whose type is the class itself
        // counts only when a public String field named "_" plus its name also exists. E.g. a field
        // Open with a String companion _Open yields "Open"; without the companion, getField throws
        // NoSuchFieldException and the field is skipped.
        List<String> list = new ArrayList();
        for (Field f : axisEnumClass.getFields()) {
            try {
                if ((f.getType() == axisEnumClass) && (axisEnumClass.getField("_" + f.getName()).getType() == String.class)) {
                    list.add(f.getName());
                }
            } catch (Exception ex) {
                // Ignore
            }
        }
        return list;
    }

    /**
     * Returns list of constants from enum-like class
     *
     */
    public static <T> List<T> axisEnumToList(Class<T> axisEnumClass) {
        // Same filter as axisEnumToStrings, but returns the field values in the order getFields
        // gives, which the JDK does not specify; f.get(null) on a non-static field throws, and
        // that field is skipped.
        List<T> list = new ArrayList();
        for (Field f : axisEnumClass.getFields()) {
            try {
                if ((f.getType() == axisEnumClass) && (axisEnumClass.getField("_" + f.getName()).getType() == String.class)) {
                    list.add((T) f.get(null));
                }
            } catch (Exception ex) {
                // Ignore
            }
        }
        return list;
    }

    /**
     * Returns default DateTimeFormat used by the conversion utilities here.
     *
     * @return
     */
    private static DateFormat getDefaultDateTimeFormat() {
        // Uses the JVM default locale and the default date and time styles; each call returns its
        // own instance, so no DateFormat object is shared between callers.
        return DateFormat.getDateTimeInstance();
    }

    /**
     * Maps script value types to business-data types in both directions; four pairs are registered
     * in the static block below, and the String and STRING pair is also passed to the constructor.
     */
    private static final Mapper<TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type, BusinessDataType> businessDataTypeMapper =
            new Mapper<TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type, BusinessDataType>(
            new Mapper.DefaultKeyProvider<TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type>(),
            new Mapper.DefaultKeyProvider<BusinessDataType>(),
            TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.String, BusinessDataType.STRING);
    static {
        businessDataTypeMapper.add(TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.String, BusinessDataType.STRING);
        businessDataTypeMapper.add(TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.Integer, BusinessDataType.INTEGER);
        businessDataTypeMapper.add(TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.Decimal, BusinessDataType.DECIMAL);
        // dates and times are handled separately and all map to DateTime
        businessDataTypeMapper.add(TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.Boolean, BusinessDataType.BOOLEAN);
    }

    /**
     * Joins type and name with a dot, in the same format as searchColumnMetaDataKeyProvider, so a
     * search column and a metadata constant with the same type and name get equal keys.
     */
    private static Mapper.KeyProvider<TWSearchColumnScriptable> searchColumnKeyProvider = new Mapper.KeyProvider<TWSearchColumnScriptable>() {
        @Override
        public String getKey(TWSearchColumnScriptable t) {
            return t.getType() + "." + t.getName();
        }
    };
    /**
     * This is the key columnMapper uses for its metadata side; it is declared before columnMapper
     * because static fields initialize in textual order, and columnMapper would otherwise receive
     * null.
     */
    private static Mapper.KeyProvider<TWSearchColumnMetaDataScriptable> searchColumnMetaDataKeyProvider = new Mapper.KeyProvider<TWSearchColumnMetaDataScriptable>() {
        @Override
        public String getKey(TWSearchColumnMetaDataScriptable t) {
            return t.getType() + "." + t.getName();
        }
    };

    /**
     * DATE and TIME both collapse to DateTime, so the original business-data type cannot be
     * recovered from the value type alone.
     */
    public static TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type businessDataTypeToValueType(BusinessDataType type) {
        if (BusinessDataType.DATE.equals(type) || BusinessDataType.TIME.equals(type)) {
            return TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.DateTime;
        }
        return businessDataTypeMapper.toExternalValue(type);
    }

    public static BusinessDataType columnValueTypeToBusinessDataType(TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type type) {
        // DateTime always maps back to DATE, never TIME; toResultRow makes up for this by also
        // reading the TIME-qualified key itself.
        if (TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.DateTime.equals(type)) {
            return BusinessDataType.DATE;
        }
        return businessDataTypeMapper.toInternalValue(type);
    }

    /**
     * Holds the process name column constant; getConstants collects it into ALL_COLUMNS_LIST, and
     * columnMapper pairs it with "bpdName".
     */
    public interface ProcessColumns {

        public static final TWSearchColumnMetaDataScriptable NAME = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.Process, TWSearchColumnScriptable.ProcessColumns.Column.Name.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.String, true);
    };

    /**
     * Process-instance column constants; interface fields are implicitly public static final,
     * which is what getConstants filters for, and each one is also registered in columnMapper.
     */
    public interface ProcessInstanceColumns {

        public static final TWSearchColumnMetaDataScriptable NAME = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.ProcessInstance, TWSearchColumnScriptable.ProcessInstanceColumns.Column.Name.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.String, true);
        /**
         * The only Integer-typed instance column, so convertToJSSupportedType turns its BigDecimal
         * results into long.
         */
        public static final TWSearchColumnMetaDataScriptable ID = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.ProcessInstance, TWSearchColumnScriptable.ProcessInstanceColumns.Column.ID.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.Integer, true);
        public static final TWSearchColumnMetaDataScriptable STATUS = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.ProcessInstance, TWSearchColumnScriptable.ProcessInstanceColumns.Column.Status.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.String, true);
        public static final TWSearchColumnMetaDataScriptable DUE_DATE = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.ProcessInstance, TWSearchColumnScriptable.ProcessInstanceColumns.Column.DueDate.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.DateTime, true);
        public static final TWSearchColumnMetaDataScriptable SNAPSHOT = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.ProcessInstance, TWSearchColumnScriptable.ProcessInstanceColumns.Column.Snapshot.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.String, true);
        public static final TWSearchColumnMetaDataScriptable PROCESS_APP = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.ProcessInstance, TWSearchColumnScriptable.ProcessInstanceColumns.Column.ProcessApp.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.String, true);
    };

    /**
     * Task column constants: ID is Integer, the five date columns are DateTime, and all the others
     * are String.
     */
    public interface TaskColumns {

        public static final TWSearchColumnMetaDataScriptable ID = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.Task, TWSearchColumnScriptable.TaskColumns.Column.ID.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.Integer, true);
        public static final TWSearchColumnMetaDataScriptable ACTIVITY = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.Task, TWSearchColumnScriptable.TaskColumns.Column.Activity.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.String, true);
        public static final TWSearchColumnMetaDataScriptable ASSIGNED_TO_ROLE = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.Task, TWSearchColumnScriptable.TaskColumns.Column.AssignedToRole.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.String, true);
        public static final TWSearchColumnMetaDataScriptable ASSIGNED_TO_USER = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.Task, TWSearchColumnScriptable.TaskColumns.Column.AssignedToUser.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.String, true);
        public static final TWSearchColumnMetaDataScriptable CLOSED_BY = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.Task, TWSearchColumnScriptable.TaskColumns.Column.ClosedBy.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.String, true);
        public static final TWSearchColumnMetaDataScriptable CLOSED_DATE = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.Task, TWSearchColumnScriptable.TaskColumns.Column.ClosedDate.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.DateTime, true);
        public static final TWSearchColumnMetaDataScriptable DUE_DATE = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.Task, TWSearchColumnScriptable.TaskColumns.Column.DueDate.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.DateTime, true);
        public static final TWSearchColumnMetaDataScriptable PRIORITY = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.Task, TWSearchColumnScriptable.TaskColumns.Column.Priority.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.String, true);
        public static final TWSearchColumnMetaDataScriptable READ_DATE = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.Task, TWSearchColumnScriptable.TaskColumns.Column.ReadDate.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.DateTime, true);
        public static final TWSearchColumnMetaDataScriptable RECEIVED_DATE = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.Task, TWSearchColumnScriptable.TaskColumns.Column.ReceivedDate.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.DateTime, true);
        public static final TWSearchColumnMetaDataScriptable SENT_DATE = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.Task, TWSearchColumnScriptable.TaskColumns.Column.SentDate.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.DateTime, true);
        public static final TWSearchColumnMetaDataScriptable STATUS = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.Task, TWSearchColumnScriptable.TaskColumns.Column.Status.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.String, true);
        public static final TWSearchColumnMetaDataScriptable SUBJECT = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.Task, TWSearchColumnScriptable.TaskColumns.Column.Subject.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.String, true);
        public static final TWSearchColumnMetaDataScriptable RECEIVED_FROM = new TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type.Task, TWSearchColumnScriptable.TaskColumns.Column.ReceivedFrom.getValue(),
                TWSearchColumnMetaDataScriptable.ValueTypesScriptable.Type.String, true);
    };
    /**
     * Pairs each column constant with the internal key used both when adding Query results and
     * constraints and when reading result maps; e.g. TaskColumns.READ_DATE maps to "taskReadTime"
     * and TaskColumns.SENT_DATE to "taskSentTime".
     */
    private static Mapper<TWSearchColumnMetaDataScriptable, String> columnMapper =
            new Mapper<TWSearchColumnMetaDataScriptable, String>(searchColumnMetaDataKeyProvider, new Mapper.DefaultKeyProvider<String>());
    static {
        // bpd
        columnMapper.add(ProcessColumns.NAME, "bpdName");
        // instance
        columnMapper.add(ProcessInstanceColumns.ID, "instanceId");
        columnMapper.add(ProcessInstanceColumns.NAME, "instanceName");
        columnMapper.add(ProcessInstanceColumns.STATUS, "instanceStatus");
        columnMapper.add(ProcessInstanceColumns.DUE_DATE, "instanceDueDate");
        columnMapper.add(ProcessInstanceColumns.SNAPSHOT, "instanceSnapshot");
        columnMapper.add(ProcessInstanceColumns.PROCESS_APP, "instanceProcessApp");

        // task
        columnMapper.add(TaskColumns.ID, "taskId");
        // Internal keys do not follow the constant names one to one, e.g. ACTIVITY is
        // "taskActivityName" and ASSIGNED_TO_USER has no task prefix.
        columnMapper.add(TaskColumns.ACTIVITY, "taskActivityName");
        columnMapper.add(TaskColumns.ASSIGNED_TO_USER, "assignedToUser");
        columnMapper.add(TaskColumns.ASSIGNED_TO_ROLE, "assignedToRole");
        columnMapper.add(TaskColumns.CLOSED_BY, "taskClosedBy");
        columnMapper.add(TaskColumns.CLOSED_DATE, "taskClosedDate");
        columnMapper.add(TaskColumns.DUE_DATE, "taskDueDate");
        columnMapper.add(TaskColumns.PRIORITY, "taskPriority");
        columnMapper.add(TaskColumns.READ_DATE, "taskReadTime");
        columnMapper.add(TaskColumns.RECEIVED_DATE, "taskReceivedDate");
        columnMapper.add(TaskColumns.SENT_DATE, "taskSentTime");
        columnMapper.add(TaskColumns.STATUS, "taskStatus");
        columnMapper.add(TaskColumns.SUBJECT, "taskSubject");
        columnMapper.add(TaskColumns.RECEIVED_FROM, "taskReceivedFrom");

    }

    public static Calendar toCalendar(Date date) {
        if (date == null) {
            return null;
        }

        // Calendar.getInstance uses the default time zone and locale; only the instant is taken
        // from date.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    // convenient methods
    public static List<BusinessDataAlias> getBusinessDataAliases() throws AlraNoException {
        // The guard avoids building the debug message when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("Retrieving business data aliases...");
        }

        // Fetches the aliases on every call through a new search delegate with the fixed arguments
        // shown, then merges colliding aliases in ALL_COLLISIONS_TO_UNKNOWN mode.
        return BusinessDataUtil.mergeCollisionalAliases(
                getSearchDelegate().findSearchableBusinessDataAliases("%", 1073741823),
                BusinessDataUtil.MergingMode.ALL_COLLISIONS_TO_UNKNOWN);
    }

    private static BusinessDataType findBusinessDataTypeFor(String aliasName, Collection<BusinessDataAlias> aliases) {
        // The type qualifier is stripped first, so a plain name such as amount and its
        // type-qualified form both match an alias named amount; the first match wins, and no match
        // gives UNKNOWN.
        aliasName = BusinessDataUtil.extractPureName(aliasName);
        for (BusinessDataAlias alias : aliases) {
            if (alias.getName().equals(aliasName)) {
                return alias.getType();
            }
        }
        return BusinessDataType.UNKNOWN;
    }

    private static boolean iaAlias(String aliasName, Collection<BusinessDataAlias> aliases) {
        // Matches like findBusinessDataTypeFor, but only reports whether any alias has that pure
        // name.
        aliasName = BusinessDataUtil.extractPureName(aliasName);
        for (BusinessDataAlias alias : aliases) {
            if (alias.getName().equals(aliasName)) {
                return true;
            }
        }
        return false;
    }

    // Convenient methods calling methods with aliases (in case they are cached) as parameter.
    public static Query toInternalQuery(TWSearchScriptable search) throws AlraNoException {
        // Each convenience overload below fetches the alias list anew, so repeated conversions
        // repeat the delegate call; callers that already hold a list can use the overloads that
        // take it.
        return toInternalQuery(search, getBusinessDataAliases());
    }

    public static List<TWSearchColumnMetaDataScriptable> getSearchColumnMetaDataFromSearch(TWSearchScriptable search) throws AlraNoException {
        return getSearchColumnMetaDataFromSearch(search, getBusinessDataAliases());
    }

    public static TWSearchResultsScriptable fromInternalQueryResult(List<Map<String, Object>> results, TWSearchScriptable search) throws AlraNoException {
        return fromInternalQueryResult(results, search, getBusinessDataAliases());
    }

    public static List<TWSearchColumnMetaDataScriptable> getSearchColumnMetaDataFromQuery(Query query, Scriptable scope) throws AlraNoException {
        return getSearchColumnMetaDataFromQuery(query, scope, getBusinessDataAliases());
    }

    public static TWSearchResultsScriptable fromInternalQueryResult(List<Map<String, Object>> results, Query query) throws AlraNoException {
        return fromInternalQueryResult(results, query, getBusinessDataAliases());
    }

    public static TWSearchResultsScriptable fromInternalQueryResult(QueryResult queryResult, Query query, Scriptable scope) throws AlraNoException {
        return fromInternalQueryResult(queryResult, query, scope, getBusinessDataAliases());
    }
}
