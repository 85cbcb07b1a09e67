/*
 * Builds a process search in memory and saves it as XML. Each add method puts its column into a
 * per-kind list and into one combined list that keeps the order of adding. Constraints take the
 * query's date format when added and again whenever it changes. Sort setters look the key up among
 * the result columns before markSortColumns rewrites every column's sort flags. fromXmlString
 * rebuilds a query through these same add and set methods. The begin index and the user date
 * format are not written to the XML, so a reloaded query starts at index 0 with no date format.
 */
package com.alvilin.psapi.data;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import com.alvilin.data.query.constraints.SimpleConstraint;

/**
 * A process search as the portal, the web API and server scripts build it: the result columns
 * (instance, task and business data properties, in the order they were added), the constraints,
 * up to two sort columns, the organization ("byInstance" or "byTask") and the page (begin index
 * and maximum rows). A query is saved as XML (toXmlString / fromXmlString) in a saved search.
 */
public class Query implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Only BY_INSTANCE is ever tested, so any other organization string, null included, takes the
     * by-task branch of addDefaultColumns.
     */
    public static final String BY_INSTANCE = "byInstance";
    public static final String BY_TASK = "byTask";
    /**
     * Apart from null, these are the only sort orders normalizeOrder ever returns.
     */
    public static final String ASC = "ASC";
    public static final String DESC = "DESC";

    /** rows of a default (portal) query */
    public static final int DEFAULT_MAX_ROWS = 20;

    /** task and instance properties holding a date */
    private static final Set<String> DATE_COLUMNS = new HashSet<String>(Arrays.asList(
        "instanceDueDate", "instanceCreateDate", "instanceModifyDate", "taskDueDate", "taskClosedDate",
        "taskReadTime", "taskReceivedDate", "taskSentTime"));

    private static final List<String> DEFAULT_TASK_COLUMNS = Arrays.asList(
        "taskSubject", "taskPriority", "taskDueDate", "taskStatus", "assignedToUser");
    /**
     * instanceName is listed here and is also added first by addDefaultColumns; the
     * hasInstanceResult check there keeps it from appearing twice.
     */
    private static final List<String> DEFAULT_INSTANCE_COLUMNS = Arrays.asList(
        "instanceName", "instanceStatus", "instanceDueDate");

    /**
     * The comparison of a constraint.
     */
    public enum Operator
    {
        /**
         * Each constant wraps the search engine operator of the same name; queries store this enum
         * and map it across only through getSearchOperator.
         */
        EQUALS(SimpleConstraint.Operator.EQUALS),
        NOT_EQUALS(SimpleConstraint.Operator.NOT_EQUALS),
        LESS_THAN(SimpleConstraint.Operator.LESS_THAN),
        GREATER_THAN(SimpleConstraint.Operator.GREATER_THAN),
        CONTAINS(SimpleConstraint.Operator.CONTAINS),
        STARTS_WITH(SimpleConstraint.Operator.STARTS_WITH);

        private final SimpleConstraint.Operator searchOperator;

        private Operator(SimpleConstraint.Operator searchOperator)
        {
            this.searchOperator = searchOperator;
        }

        /**
         * The operator of the search engine's constraint.
         */
        public SimpleConstraint.Operator getSearchOperator()
        {
            return searchOperator;
        }

        /**
         * The operator of the given name (case and "_" insensitive: "EQUALS", "Equals",
         * "StartsWith") or symbol ("=", "!=", "&lt;&gt;", "&lt;", "&gt;"); null for null or empty.
         *
         * @throws IllegalArgumentException for any other text
         */
        public static Operator fromString(String text)
        {
            if (text == null || text.trim().length() == 0) {
                return null;
            }
            String t = text.trim();
            // Symbols are matched exactly after trimming, so "==" and "<>" work too, but "<=" or
            // ">=" reach the name loop and then throw.
            if ("=".equals(t) || "==".equals(t)) return EQUALS;
            if ("!=".equals(t) || "<>".equals(t)) return NOT_EQUALS;
            if ("<".equals(t)) return LESS_THAN;
            if (">".equals(t)) return GREATER_THAN;
            // Example: "Starts_With" becomes "StartsWith", which matches "STARTSWITH" (STARTS_WITH
            // with its "_" removed) ignoring case; "not equals", with a space, matches nothing.
            String key = t.replace("_", "");
            for (Operator op : values()) {
                if (op.name().replace("_", "").equalsIgnoreCase(key)) {
                    return op;
                }
            }
            throw new IllegalArgumentException("Unknown search operator: " + text);
        }
    }

    /**
     * Formatting settings for showing a query to a user.
     */
    public static class DisplayParams implements java.io.Serializable
    {
        private static final long serialVersionUID = 1L;

        private final DateFormat dateFormat;

        public DisplayParams(DateFormat dateFormat)
        {
            this.dateFormat = dateFormat;
        }

        public DateFormat getDateFormat()
        {
            return dateFormat;
        }
    }

    /**
     * A result (or sort) column: an instance or task property.
     */
    public static class Column implements java.io.Serializable
    {
        private static final long serialVersionUID = 1L;

        private String name;
        /**
         * Only Query.markSortColumns sets these three fields, reaching them directly from the
         * outer class; there are no setters.
         */
        private boolean firstSortColumn;
        private boolean secondSortColumn;
        private String columnSortOrder;

        public Column(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        /**
         * The key of this column's value in a result row.
         */
        public String getSearchResultKey()
        {
            return name;
        }

        public boolean isBusinessData()
        {
            return false;
        }

        public boolean isFirstSortColumn()
        {
            return firstSortColumn;
        }

        public boolean isSecondSortColumn()
        {
            return secondSortColumn;
        }

        /**
         * "ASC" or "DESC" when this column sorts the result, else null.
         */
        public String getColumnSortOrder()
        {
            return columnSortOrder;
        }

        /**
         * The key must not be null, since equals is called on it. Example: a business data column
         * named "x@BDStringType" matches both that name and "businessData.x@BDStringType".
         */
        boolean matches(String key)
        {
            return key.equals(getName()) || key.equals(getSearchResultKey());
        }

        public String toString()
        {
            // Query.toString lists its columns through this method, so they appear by result key.
            return getSearchResultKey();
        }
    }

    /**
     * A business data column: its name is the type-qualified variable name, its alias the name
     * shown to the user.
     */
    public static class BusinessDataColumn extends Column
    {
        private static final long serialVersionUID = 1L;

        /**
         * May be null; toXmlString then writes no alias attribute, and getDisplayName falls back
         * to the pure name.
         */
        private String alias;

        public BusinessDataColumn(String name, String alias)
        {
            super(name);
            this.alias = alias;
        }

        public String getAlias()
        {
            return alias;
        }

        public String getSearchResultKey()
        {
            // Example: the name "customer.name@BDStringType" gives the result key
            // "businessData.customer.name@BDStringType".
            return BusinessDataUtil.PREFIX + getName();
        }

        public boolean isBusinessData()
        {
            return true;
        }

        /**
         * The alias, or the pure variable name when there is none.
         */
        public String getDisplayName(DisplayParams params)
        {
            // The params are not read here. Example: with no alias and the name
            // "customer.name@BDStringType", the result is "customer.name".
            return alias != null && alias.length() > 0 ? alias : BusinessDataUtil.extractPureName(getName());
        }
    }

    /**
     * A condition on an instance or task property. The value is kept as entered; the search value
     * is the value as the search compares it (a date property's value parsed with the query's
     * date format).
     */
    public static class Constraint implements java.io.Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * For a plain constraint this is the property name that isDate looks up in DATE_COLUMNS;
         * for a business data constraint it is the variable name.
         */
        private final String columnName;
        private final Operator operator;
        private final String value;
        /**
         * Package-private and not set by the constructor: Query.add and setUserDateTimeFormat
         * assign it, so a constraint built outside a query keeps null here.
         */
        DateFormat dateFormat;

        public Constraint(String columnName, Operator operator, String value)
        {
            this.columnName = columnName;
            this.operator = operator;
            this.value = value;
        }

        public String getColumnName()
        {
            return columnName;
        }

        public Operator getOperator()
        {
            return operator;
        }

        public String getValue()
        {
            return value;
        }

        boolean isDate()
        {
            return DATE_COLUMNS.contains(columnName);
        }

        /**
         * The value to compare with: a Timestamp for a date, else the text.
         *
         * @throws IllegalArgumentException when a date cannot be parsed
         */
        public Object getSearchValue()
        {
            // A null or empty date value is passed through unparsed, so it never throws here.
            if (isDate() && value != null && value.length() > 0) {
                return new java.sql.Timestamp(parseDate().getTime());
            }
            return value;
        }

        java.util.Date parseDate()
        {
            // With no user format set, parsing falls back to the JVM's default date-time format.
            DateFormat format = dateFormat != null ? dateFormat : DateFormat.getDateTimeInstance();
            try {
                return format.parse(value);
            } catch (ParseException e) {
                // The checked ParseException is wrapped as unchecked, so getSearchValue needs no
                // throws clause and validate can catch it as IllegalArgumentException.
                throw new IllegalArgumentException("'" + value + "' is not a valid date for " + columnName, e);
            }
        }

        public String toString()
        {
            return columnName + " " + operator + " " + value;
        }
    }

    /**
     * A condition on a business data variable (its pure name and type).
     */
    public static class BusinessDataConstraint extends Constraint
    {
        private static final long serialVersionUID = 1L;

        private final BusinessDataType type;

        public BusinessDataConstraint(String variableName, BusinessDataType type, Operator operator, String value)
        {
            super(variableName, operator, value);
            // A null type becomes UNKNOWN, so getFullQualifiedVariableName, isDate and toXmlString
            // can always call methods on it.
            this.type = type != null ? type : BusinessDataType.UNKNOWN;
        }

        public BusinessDataType getType()
        {
            return type;
        }

        /**
         * The result key of the variable: "businessData." + name + "@" + type.
         */
        public String getFullQualifiedVariableName()
        {
            // Example: the variable "customer.name" with a type whose JavaScript name is
            // BDStringType gives "businessData.customer.name@BDStringType".
            return BusinessDataUtil.PREFIX + BusinessDataUtil.qualify(getColumnName(), type);
        }

        boolean isDate()
        {
            // A custom type is judged by its base type, so a custom type based on DATE or TIME is
            // parsed as a date; getSearchValue and validate both go through this override.
            BusinessDataType base = type.isCustomType() ? type.getBaseType() : type;
            return BusinessDataType.DATE.equals(base) || BusinessDataType.TIME.equals(base);
        }
    }

    private String organization = BY_TASK;
    /**
     * The per-kind lists hold the same Column objects as this list, so sort flags set through one
     * list are seen through the others.
     */
    private final List<Column> columns = new ArrayList<Column>();
    private final List<Column> instanceResults = new ArrayList<Column>();
    private final List<Column> taskResults = new ArrayList<Column>();
    private final List<BusinessDataColumn> businessDataResults = new ArrayList<BusinessDataColumn>();
    private final List<Constraint> constraints = new ArrayList<Constraint>();
    /**
     * A sort column may be an object that is not a result column (sortColumnFor creates one for an
     * unknown key), so markSortColumns flags it separately.
     */
    private Column firstSortColumn;
    private String firstSortColumnOrder;
    private Column secondSortColumn;
    private String secondSortColumnOrder;
    private DateFormat userDateTimeFormat;
    private int beginIndex;
    /**
     * Integer.MAX_VALUE stands for no row limit; getEndIndex caps the page end for it.
     */
    private int maxRows = Integer.MAX_VALUE;

    protected Query()
    {
    }

    /**
     * A query with no columns, constraints or sort, organized by task, with no row limit.
     */
    public static Query createEmpty()
    {
        return new Query();
    }

    /**
     * The portal's default query: tasks with the default columns, sorted by due date, 20 rows.
     */
    public static Query createDefault()
    {
        Query query = new Query();
        // Columns are added before the sort, so setFirstSortColumn("taskDueDate") finds the
        // existing result column and flags it instead of creating a separate one.
        addDefaultColumns(query);
        query.setFirstSortColumn("taskDueDate");
        query.setFirstSortColumnOrder(ASC);
        query.setMaxRows(DEFAULT_MAX_ROWS);
        return query;
    }

    /**
     * Adds the default result columns of the query's organization.
     */
    public static void addDefaultColumns(Query query)
    {
        // instanceName is added for either organization; checking first lets this method run again
        // without duplicating it.
        if (!query.hasInstanceResult("instanceName")) {
            query.addInstanceResult("instanceName");
        }
        // The organization is read once here, so set it before calling; changing it later does not
        // swap the columns already added.
        if (query.isOrganizedByInstance()) {
            for (String name : DEFAULT_INSTANCE_COLUMNS) {
                if (!query.hasInstanceResult(name)) {
                    query.addInstanceResult(name);
                }
            }
        } else {
            for (String name : DEFAULT_TASK_COLUMNS) {
                if (!query.hasTaskResult(name)) {
                    query.addTaskResult(name);
                }
            }
        }
    }

    // organization and paging

    public String getOrganization()
    {
        return organization;
    }

    public void setOrganization(String organization)
    {
        // Any string is kept, null included; toXmlString writes a null organization as byTask.
        this.organization = organization;
    }

    public boolean isOrganizedByInstance()
    {
        return BY_INSTANCE.equals(organization);
    }

    public int getBeginIndex()
    {
        return beginIndex;
    }

    public void setBeginIndex(int beginIndex)
    {
        // A negative begin index is clamped to 0.
        this.beginIndex = Math.max(0, beginIndex);
    }

    public int getMaxRows()
    {
        return maxRows;
    }

    public void setMaxRows(int maxRows)
    {
        // Any value is kept; zero or less counts as unlimited in getEndIndex.
        this.maxRows = maxRows;
    }

    /**
     * The index of the last row of the page; Integer.MAX_VALUE - 1 when the page is unlimited.
     */
    public int getEndIndex()
    {
        // The sum is taken as long because int addition would overflow. Example: beginIndex 10
        // with maxRows Integer.MAX_VALUE gives 2147483657, which is at least 2147483646, so the
        // capped value is returned.
        if (maxRows <= 0 || (long) beginIndex + maxRows >= Integer.MAX_VALUE - 1) {
            return Integer.MAX_VALUE - 1;
        }
        // The index is inclusive. Example: beginIndex 40 and maxRows 20 give 59.
        return beginIndex + maxRows - 1;
    }

    public DateFormat getUserDateTimeFormat()
    {
        return userDateTimeFormat;
    }

    /**
     * The format date values of constraints are written in.
     */
    public void setUserDateTimeFormat(DateFormat userDateTimeFormat)
    {
        this.userDateTimeFormat = userDateTimeFormat;
        // Existing constraints get the new format too, so constraints added before and after this
        // call parse dates the same way.
        for (Constraint constraint : constraints) {
            constraint.dateFormat = userDateTimeFormat;
        }
    }

    // result columns

    public void addInstanceResult(String name)
    {
        // No duplicate check: adding the same name twice gives two columns.
        Column column = new Column(name);
        instanceResults.add(column);
        columns.add(column);
    }

    public void addTaskResult(String name)
    {
        Column column = new Column(name);
        taskResults.add(column);
        columns.add(column);
    }

    /**
     * @param name the type-qualified variable name
     * @param alias the name shown for the column
     */
    public void addBusinessDataResult(String name, String alias)
    {
        BusinessDataColumn column = new BusinessDataColumn(name, alias);
        businessDataResults.add(column);
        columns.add(column);
    }

    public List<Column> getInstanceResults()
    {
        // The views are read-only but live, so they show columns added later.
        return Collections.unmodifiableList(instanceResults);
    }

    public List<Column> getTaskResults()
    {
        return Collections.unmodifiableList(taskResults);
    }

    public List<BusinessDataColumn> getBusinessDataResults()
    {
        return Collections.unmodifiableList(businessDataResults);
    }

    /**
     * Every result column in the order added.
     */
    public List<Column> getAllColumns()
    {
        return Collections.unmodifiableList(columns);
    }

    public ListIterator<Column> columnIterator()
    {
        // The iterator works over a read-only view, so its add, set and remove throw
        // UnsupportedOperationException.
        return getAllColumns().listIterator();
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public boolean hasInstanceResult(String name)
    {
        // Matches by name or result key; for a plain column both are the same.
        return find(instanceResults, name) != null;
    }

    public boolean hasTaskResult(String name)
    {
        return find(taskResults, name) != null;
    }

    private static Column find(List<? extends Column> list, String key)
    {
        // The first matching column wins when several share a name.
        for (Column column : list) {
            if (column.matches(key)) {
                return column;
            }
        }
        return null;
    }

    // constraints

    public void addConstraint(String columnName, Operator operator, String value)
    {
        add(new Constraint(columnName, operator, value));
    }

    /**
     * @param operator an operator name or symbol (see Operator.fromString)
     */
    public void addConstraint(String columnName, String operator, String value)
    {
        // fromString throws for unknown text and gives null for null or empty text; a null
        // operator is kept here and reported later by validate.
        addConstraint(columnName, Operator.fromString(operator), value);
    }

    public void addBusinessDataConstraint(String variableName, BusinessDataType type, Operator operator, String value)
    {
        add(new BusinessDataConstraint(variableName, type, operator, value));
    }

    public void addBusinessDataConstraint(String variableName, BusinessDataType type, String operator, String value)
    {
        // This overload strips the prefix and type from the name, so "businessData.x@BDStringType"
        // is stored as "x"; the Operator overload stores the name as given.
        addBusinessDataConstraint(BusinessDataUtil.extractPureName(variableName), type, Operator.fromString(operator), value);
    }

    private void add(Constraint constraint)
    {
        // The query's current format is copied in at add time; later changes arrive through
        // setUserDateTimeFormat.
        constraint.dateFormat = userDateTimeFormat;
        constraints.add(constraint);
    }

    public List<Constraint> getConstraints()
    {
        return Collections.unmodifiableList(constraints);
    }

    /**
     * The problems that keep the query from running: a constraint without column or operator,
     * or a date value that does not parse. Empty when the query is valid.
     */
    public List<Exception> validate()
    {
        List<Exception> errors = new ArrayList<Exception>();
        for (Constraint constraint : constraints) {
            // The checks are exclusive, so each constraint yields at most one error: missing
            // column first, then missing operator, then an unparsable date.
            if (constraint.getColumnName() == null || constraint.getColumnName().length() == 0) {
                errors.add(new IllegalArgumentException("A search condition has no column."));
            } else if (constraint.getOperator() == null) {
                errors.add(new IllegalArgumentException("The search condition on " + constraint.getColumnName() + " has no operator."));
            } else if (constraint.isDate() && constraint.getValue() != null && constraint.getValue().length() > 0) {
                try {
                    constraint.parseDate();
                } catch (IllegalArgumentException e) {
                    errors.add(e);
                }
            }
        }
        return errors;
    }

    // sorting

    /**
     * The column with this result key or name, or a new column (not a result) to sort by.
     */
    private Column sortColumnFor(String key)
    {
        if (key == null || key.length() == 0) {
            return null;
        }
        // All columns are searched, so a business data column is found by its prefixed result key
        // as well as by its name.
        Column column = find(columns, key);
        if (column == null) {
            if (key.startsWith(BusinessDataUtil.PREFIX)) {
                // Example: "businessData.x@BDStringType", when not a result column, becomes a
                // business data column named "x@BDStringType", whose result key is the original
                // key again.
                column = new BusinessDataColumn(key.substring(BusinessDataUtil.PREFIX.length()), null);
            } else if (BusinessDataUtil.containsType(key)) {
                // A type-qualified name without the prefix is taken as business data as well; any
                // other unknown key becomes a plain column.
                column = new BusinessDataColumn(key, null);
            } else {
                column = new Column(key);
            }
        }
        return column;
    }

    private void markSortColumns()
    {
        // All flags are cleared first, so a column that used to sort loses its flags when another
        // column takes its place.
        for (Column column : columns) {
            column.firstSortColumn = false;
            column.secondSortColumn = false;
            column.columnSortOrder = null;
        }
        // The second sort is marked before the first, so when both refer to the same column it
        // ends up flagged as first only, with the first order.
        if (secondSortColumn != null) {
            secondSortColumn.firstSortColumn = false;
            secondSortColumn.secondSortColumn = true;
            secondSortColumn.columnSortOrder = secondSortColumnOrder;
        }
        if (firstSortColumn != null) {
            firstSortColumn.secondSortColumn = false;
            firstSortColumn.firstSortColumn = true;
            firstSortColumn.columnSortOrder = firstSortColumnOrder;
        }
    }

    public Column getFirstSortColumn()
    {
        return firstSortColumn;
    }

    /**
     * Sorts first by the column with this result key or name; null or empty removes the sort.
     * The order stays as it was, ascending when none was set.
     */
    public void setFirstSortColumn(String key)
    {
        firstSortColumn = sortColumnFor(key);
        // The order carries over from the previous first column. Example: taskDueDate sorted DESC,
        // then setFirstSortColumn("taskSubject") sorts taskSubject DESC.
        if (firstSortColumn != null && firstSortColumnOrder == null) {
            firstSortColumnOrder = ASC;
        }
        markSortColumns();
    }

    public String getFirstSortColumnOrder()
    {
        return firstSortColumnOrder;
    }

    public void setFirstSortColumnOrder(String order)
    {
        firstSortColumnOrder = normalizeOrder(order);
        // The flags are marked again so the column's own columnSortOrder follows the new order.
        markSortColumns();
    }

    public void toggleFirstSortColumnOrder()
    {
        // A null order toggles to ASC.
        setFirstSortColumnOrder(ASC.equals(firstSortColumnOrder) ? DESC : ASC);
    }

    public Column getSecondSortColumn()
    {
        return secondSortColumn;
    }

    public void setSecondSortColumn(String key)
    {
        secondSortColumn = sortColumnFor(key);
        if (secondSortColumn != null && secondSortColumnOrder == null) {
            secondSortColumnOrder = ASC;
        }
        markSortColumns();
    }

    public String getSecondSortColumnOrder()
    {
        return secondSortColumnOrder;
    }

    public void setSecondSortColumnOrder(String order)
    {
        secondSortColumnOrder = normalizeOrder(order);
        markSortColumns();
    }

    private static String normalizeOrder(String order)
    {
        if (order == null || order.length() == 0) {
            return null;
        }
        // Example: "desc" and "Descending" give DESC; any other non-empty text, such as "down",
        // gives ASC.
        return DESC.equalsIgnoreCase(order) || "DESCENDING".equalsIgnoreCase(order) ? DESC : ASC;
    }

    // XML form

    /**
     * The query as the XML text a saved search keeps.
     */
    public String toXmlString()
    {
        Element root = new Element("query");
        root.setAttribute("organization", organization == null ? BY_TASK : organization);
        // Only maxRows is written; the begin index and the date format are not part of the saved
        // form.
        root.setAttribute("maxRows", String.valueOf(maxRows));
        Element results = new Element("columns");
        for (Column column : columns) {
            Element e;
            if (column instanceof BusinessDataColumn) {
                e = new Element("businessData");
                String alias = ((BusinessDataColumn) column).getAlias();
                if (alias != null) {
                    e.setAttribute("alias", alias);
                }
            } else {
                // Column does not override equals, so contains tests identity; any plain column
                // not in instanceResults is written as task.
                e = new Element(instanceResults.contains(column) ? "instance" : "task");
            }
            e.setAttribute("name", column.getName());
            results.addContent(e);
        }
        root.addContent(results);
        Element conditions = new Element("constraints");
        for (Constraint constraint : constraints) {
            Element e;
            if (constraint instanceof BusinessDataConstraint) {
                e = new Element("businessDataConstraint");
                e.setAttribute("type", ((BusinessDataConstraint) constraint).getType().getValue());
            } else {
                e = new Element("constraint");
            }
            e.setAttribute("column", constraint.getColumnName());
            if (constraint.getOperator() != null) {
                // The operator is written by enum name so that Operator.valueOf reads it back; a
                // null operator writes no attribute.
                e.setAttribute("operator", constraint.getOperator().name());
            }
            if (constraint.getValue() != null) {
                // The value goes in as element text; a null value writes no text.
                e.setText(constraint.getValue());
            }
            conditions.addContent(e);
        }
        root.addContent(conditions);
        addSort(root, "firstSort", firstSortColumn, firstSortColumnOrder);
        addSort(root, "secondSort", secondSortColumn, secondSortColumnOrder);
        return new XMLOutputter(Format.getCompactFormat()).outputString(new Document(root));
    }

    private static void addSort(Element root, String name, Column column, String order)
    {
        if (column != null) {
            Element e = new Element(name);
            // The sort is written by result key, which sortColumnFor accepts when reading.
            e.setAttribute("column", column.getSearchResultKey());
            if (order != null) {
                e.setAttribute("order", order);
            }
            root.addContent(e);
        }
    }

    /**
     * Reads a query written by toXmlString.
     *
     * @throws IllegalArgumentException when the text is not such a query
     */
    public static Query fromXmlString(String xml)
    {
        Element root;
        try {
            root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
        } catch (JDOMException e) {
            throw new IllegalArgumentException("Not a valid saved query: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a valid saved query: " + e.getMessage(), e);
        }
        if (!"query".equals(root.getName())) {
            throw new IllegalArgumentException("Not a saved query: <" + root.getName() + ">");
        }
        Query query = new Query();
        // A missing organization attribute reads back as byTask.
        query.setOrganization(root.getAttributeValue("organization", BY_TASK));
        String maxRows = root.getAttributeValue("maxRows");
        if (maxRows != null) {
            // A non-numeric value throws NumberFormatException, a subclass of
            // IllegalArgumentException.
            query.setMaxRows(Integer.parseInt(maxRows));
        }
        Element results = root.getChild("columns");
        if (results != null) {
            // Elements are added in document order, so getAllColumns keeps its order through a
            // round trip; unknown element names are skipped.
            for (Object o : results.getChildren()) {
                Element e = (Element) o;
                String name = e.getAttributeValue("name");
                if ("instance".equals(e.getName())) {
                    query.addInstanceResult(name);
                } else if ("task".equals(e.getName())) {
                    query.addTaskResult(name);
                } else if ("businessData".equals(e.getName())) {
                    query.addBusinessDataResult(name, e.getAttributeValue("alias"));
                }
            }
        }
        Element conditions = root.getChild("constraints");
        if (conditions != null) {
            for (Object o : conditions.getChildren()) {
                Element e = (Element) o;
                String operatorName = e.getAttributeValue("operator");
                // Only exact enum names are accepted here, not the symbols or loose spellings of
                // fromString; other text throws IllegalArgumentException.
                Operator operator = operatorName == null ? null : Operator.valueOf(operatorName);
                if ("businessDataConstraint".equals(e.getName())) {
                    // This goes through the Operator overload, so the variable name is stored
                    // exactly as written, without stripping.
                    query.addBusinessDataConstraint(e.getAttributeValue("column"),
                        BusinessDataType.valueOf(e.getAttributeValue("type")), operator, e.getText());
                } else {
                    // JDOM's getText returns "" for an element without text, so a constraint saved
                    // with a null value reads back with an empty value.
                    query.addConstraint(e.getAttributeValue("column"), operator, e.getText());
                }
            }
        }
        Element first = root.getChild("firstSort");
        if (first != null) {
            // Columns were read first, so this result key finds the existing column; the column is
            // set before the order, and the saved order, or null when the attribute is missing,
            // then replaces the ASC default.
            query.setFirstSortColumn(first.getAttributeValue("column"));
            query.setFirstSortColumnOrder(first.getAttributeValue("order"));
        }
        Element second = root.getChild("secondSort");
        if (second != null) {
            query.setSecondSortColumn(second.getAttributeValue("column"));
            query.setSecondSortColumnOrder(second.getAttributeValue("order"));
        }
        return query;
    }

    public String toString()
    {
        return "Query(organization=" + organization + ", columns=" + columns + ", constraints=" + constraints
            + ", firstSort=" + firstSortColumn + " " + firstSortColumnOrder + ", secondSort=" + secondSortColumn + " "
            + secondSortColumnOrder + ", beginIndex=" + beginIndex + ", maxRows=" + maxRows + ")";
    }
}
