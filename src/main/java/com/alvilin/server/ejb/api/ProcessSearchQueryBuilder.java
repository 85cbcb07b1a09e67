/*
 * Turns a process search, given as an object type ("Task" or "Instance"), property names,
 * constraint trees and sort specifiers, into an SqlQuery over the tables and columns that
 * ProcessSearchSchema names by alias. buildQuery is the core: it selects the requested columns,
 * pivots business data variables into one column per variable through a grouped left-joined
 * subquery, renders the constraints into the WHERE clause, then adds ordering and an optional
 * hint. getSearchQuery and getCountQuery call buildQuery directly, or through
 * buildQueryWithUnionAll, which splits the first top-level OR into branches joined with union all.
 * Constraint and expression rendering recurses through appendSearchConstraint, appendExpression
 * and appendConstraintExpression, all appending SQL text to StringBuilders. The two Oracle-only
 * flags and the per-thread case conversion format are the only state shared between calls.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.core.StringUtilities;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.data.query.Constraint;
import com.alvilin.data.query.Expression;
import com.alvilin.data.query.SortSpecifier;
import com.alvilin.data.query.constraints.AndConstraint;
import com.alvilin.data.query.constraints.CompoundConstraint;
import com.alvilin.data.query.constraints.InListConstraint;
import com.alvilin.data.query.constraints.InSubqueryConstraint;
import com.alvilin.data.query.constraints.NotConstraint;
import com.alvilin.data.query.constraints.NullConstraint;
import com.alvilin.data.query.constraints.OrConstraint;
import com.alvilin.data.query.constraints.SimpleConstraint;
import com.alvilin.data.query.constraints.SimpleConstraint.Operator;
import com.alvilin.data.query.expressions.ConstantExpression;
import com.alvilin.data.query.expressions.PropertyValueExpression;
import com.alvilin.psapi.data.BusinessDataConstraintVariableNameExpression;
import com.alvilin.psapi.data.BusinessDataExpression;
import com.alvilin.psapi.data.BusinessDataOrderExpression;
import com.alvilin.psapi.data.BusinessDataType;
import com.alvilin.psapi.data.BusinessDataValueExpression;
import com.alvilin.psapi.data.BusinessDataVariableNameExpression;
import com.alvilin.utility.collections.ConditionalIterator;
import com.alvilin.utility.db.DatabaseType;
import com.alvilin.utility.db.QueryUtil;
import com.alvilin.utility.db.SqlColumn;
import com.alvilin.utility.db.SqlConstraint;
import com.alvilin.utility.db.SqlQuery;
import com.alvilin.utility.db.SqlTable;

import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * One builder serves one schema; its options are read from the server configuration once, in the
 * constructor.
 */
public class ProcessSearchQueryBuilder {
    private static final Logger logger = Logger.getLogger(ProcessSearchQueryBuilder.class);

    private ProcessSearchSchema schema;

    /**
     * Sort keys appended after the caller's order so rows that tie on the requested keys still
     * come back in a repeatable order; a key the caller already sorts by is skipped, so the
     * caller's direction wins.
     */
    private List<SortSpecifier> rowOrderTiebreakers = Arrays.asList(
                new SortSpecifier(new PropertyValueExpression("instanceId"), true),
                new SortSpecifier(new PropertyValueExpression("taskDueDate"), true),
                new SortSpecifier(new PropertyValueExpression("taskPriorityRanking"), true),
                new SortSpecifier(new PropertyValueExpression("taskId"), true));

    /**
     * Operators that are rendered as SQL like with a pattern; buildConstraintOperator and
     * appendConstraintExpression both test membership here.
     */
    private Set<Operator> likeOperators = new HashSet<Operator>(Arrays.asList(
    		Operator.CONTAINS, Operator.STARTS_WITH, Operator.ENDS_WITH));

    /**
     * Value columns of the business data variable table; getColumnNameForType picks one of them
     * from a variable's declared type.
     */
    private static final String BD_STRING_VALUE_COLUMN = "STRING_VALUE";
    private static final String BD_BOOLEAN_VALUE_COLUMN = "BOOLEAN_VALUE";
    private static final String BD_INT_VALUE_COLUMN = "INT_VALUE";
    private static final String BD_DEC_VALUE_COLUMN = "DEC_VALUE";
    private static final String BD_DATE_VALUE_COLUMN = "DATE_VALUE";
    private static final String BD_TIME_VALUE_COLUMN = "DATE_VALUE";

    /**
     * Order matters for untyped variables: the MSSQL case expression returns the first non-null
     * column in this order, and the Oracle and DB2 forms concatenate them in this order.
     */
    private static final String[] BD_ALL_VALUE_COLUMNS = {BD_STRING_VALUE_COLUMN, BD_BOOLEAN_VALUE_COLUMN,
                                                          BD_INT_VALUE_COLUMN, BD_DEC_VALUE_COLUMN, BD_DATE_VALUE_COLUMN};

    /**
     * MessageFormat is not thread-safe, so each thread builds its own from the configured case
     * conversion pattern and reuses it; the value to convert is passed as argument 0.
     */
    private ThreadLocal<MessageFormat> caseConvertFormatThreadLocal = new ThreadLocal<MessageFormat>()
    {
    	@Override
		protected MessageFormat initialValue()
    	{
    		return StringUtilities.buildQueryMessageFormat(
    					TWConfiguration.getInstance().getServer().getSqlWhere().getCaseConvert());
    	}
    };

    /**
     * When set, the search constraints are also applied inside the business data subquery, so it
     * aggregates only matching instances instead of all of them.
     */
    private boolean pushPredicates;
    /**
     * When set, a top-level OR is executed as a union all of branch queries rather than as one OR
     * in the WHERE clause.
     */
    private boolean useUnionAll;

   /**
    * Both optimizations stay false for every database except Oracle, whatever the configuration
    * says.
    */
   public ProcessSearchQueryBuilder(ProcessSearchSchema schema) {
       this.schema = schema;
       if (DatabaseType.ORACLE.equals(schema.getDatabaseType())) {
           pushPredicates = TWConfiguration.getInstance().getServer().getPortal().isPushPredicatesOptimization();
           useUnionAll = TWConfiguration.getInstance().getServer().getPortal().isUseConcatenationOptimization();
       }
    }

   /**
    * Search results keep the requested property columns and row order; only the choice between the
    * union and single-query forms depends on configuration.
    */
   public SqlQuery getSearchQuery(String objectType, List<String> propertyNames, List<Constraint> constraints,
           List<SortSpecifier> rowOrder) throws AlraNoException {
      if (useUnionAll)
          return buildQueryWithUnionAll(objectType, propertyNames, constraints, rowOrder);
      else
          return buildQuery(objectType, propertyNames, constraints, rowOrder);
    }

   /**
    * Builds the full search query with no requested properties and no order, then swaps the select
    * list for a count. The business data names used by the constraints are passed as property
    * names, so the business data subquery is built for those variables.
    */
   public SqlQuery getCountQuery(String objectType, List<Constraint> constraints) throws AlraNoException {
        SqlQuery query = null;
        if (useUnionAll)
            query = buildQueryWithUnionAll(objectType, new ArrayList<String>(
                        getBusinessColumnsFromConstraints(constraints)), constraints, null);
        else
            query = buildQuery(objectType, new ArrayList<String>(getBusinessColumnsFromConstraints(constraints)),
                    constraints, null);
        // The columns and ordering chosen by the search builders are dropped because only the
        // aggregate is returned.
        query.clearSelect();
        query.clearOrderBy();
        // A task search returns one row per task, so plain count(*) counts tasks.
        if ("Task".equals(objectType))
            query.select("count (*)");
        else if ("Instance".equals(objectType)) {
            // The union's outer query reads from a sub-select, so it can only name the branch
            // column instanceId; the single query can use the table column directly. Distinct is
            // needed because one instance can match several task rows or several union branches.
            if (query.isUnionAllUsed())
                query.select("count (distinct instanceId)");
            else
                query.select("count (distinct t.bpd_instance_id)");
        } else
            throw new IllegalArgumentException("Unrecognized objectType: " + objectType);
        return query;
    }

    /**
     * Splits top-level OR constraints into separate queries, one per child constraint,
     * and combines them with union all.
     */
    private SqlQuery buildQueryWithUnionAll(String objectType, List<String> propertyNames,
                List<Constraint> constraints, List<SortSpecifier> rowOrder) throws AlraNoException
    {
        // Branch queries, in the order of the OR's children.
        List<SqlQuery> queries = new ArrayList<SqlQuery>();
        // Starts as a copy of every constraint; the first OR constraint is removed from it below,
        // leaving the conjuncts that each branch query repeats.
        List<Constraint> constraintsNoOrs = new ArrayList<Constraint>(constraints);
        // Every top-level OR constraint, in order; only the first one is split below, and any
        // others stay in constraintsNoOrs as plain OR clauses.
        List<OrConstraint> constraintsOrs = new ArrayList<OrConstraint>();
        for (Constraint constraint : constraints)
            if (constraint instanceof OrConstraint)
                constraintsOrs.add((OrConstraint) constraint);
        if (constraintsOrs.isEmpty())
            return buildQuery(objectType, propertyNames, constraints, rowOrder);  // simple case
        // Each child of the first top-level OR becomes its own branch query holding all the other
        // constraints plus that one child. For example, constraints [A, (B or C)] give two
        // branches, A and B, and A and C, joined with union all. An instance that matches both B
        // and C shows up once per branch, which is why the count query uses count distinct on
        // instanceId.
        constraintsNoOrs.remove(constraintsOrs.get(0));
        // subList(0, 1) limits this loop to the first OR found.
        for (OrConstraint oc : constraintsOrs.subList(0, 1)) {
            List<Constraint> children = oc.getConstraints();
            for (Constraint c : children) {
                List<Constraint> queryConstraints = new ArrayList<Constraint>(constraintsNoOrs);
                queryConstraints.add(c);
                // Each branch is still given rowOrder so its select list includes the sort
                // columns; the outer ORDER BY refers to them by alias.
                SqlQuery query = buildQuery(objectType, propertyNames, queryConstraints, rowOrder);
                query.clearOrderBy();  // ordering is applied to the union as a whole
                queries.add(query);
            }
        }
        // Result text looks like "(q1 union all q2)", one query per child of the OR.
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < queries.size(); i++) {
            if (i > 0)
                sb.append(" union all ");
            sb.append(queries.get(i));
        }
        sb.append(")");
        SqlQuery query = new SqlQuery();
        // The outer query always reads from the sub-select, even for a single branch, so the flag
        // is always set and the count query uses the column alias.
        query.setUnionAllUsed(true);
		// Copies the first branch's business data name-to-alias mappings, so a business data sort
		// expression on the outer query resolves to the same quoted column alias the branches
		// produced.
		query.importNameToUniqueIdMappings(queries.get(0).getNameToUniqueIdMappings());
        query.from(SqlTable.table("", sb.toString()));
        Set<Expression> orderByExpressions = new HashSet<Expression>();
        // appendSortSpecifiers also adds selects and joins for the sort columns; those are cleared
        // just below, leaving only the ORDER BY terms that name columns of the union.
        appendSortSpecifiers(query, rowOrder, orderByExpressions);
        appendSortSpecifiers(query, rowOrderTiebreakers, orderByExpressions);
        query.clearSelect();   // select all columns of the union
        query.clearJoins();
        query.select("*");
        return query;
     }

    /**
     * Steps run in a fixed order: the base select and joins, the requested columns, the business
     * data pivot subquery, the constraints, then the left join of that subquery, and last the
     * ordering and join sorting. A Task search joins the instance table by the schema's default
     * join type, while an Instance search forces an inner join.
     */
    private SqlQuery buildQuery(String objectType, List<String> propertyNames, List<Constraint> constraints,
                List<SortSpecifier> rowOrder)
            throws AlraNoException
    {
        SqlQuery query = new SqlQuery();

        query.select(schema.getColumn("instanceId"));
        query.from(schema.getTable("t"));

        if ("Task".equals(objectType))
            query.join(schema.getTable("i"));
        else if ("Instance".equals(objectType))
            query.join(schema.getTable("i").asInnerJoin());
        else
            throw new IllegalArgumentException("Unrecognized objectType: " + objectType);

        // sub query aggregating the business data values per instance
        SqlQuery bdSubQuery = new SqlQuery();
        // Grouping by instance collapses each instance's variable rows into one row;
        // appendBDPropertyNames then adds one max(case...) column per variable.
        bdSubQuery.select("v.bpd_instance_id");
        bdSubQuery.from(schema.getTable("v"));
        bdSubQuery.groupBy("v.bpd_instance_id");
        // Resets the modified flag after the fixed clauses, so isModified below is true only if
        // appendBDPropertyNames selected at least one variable.
        bdSubQuery.setModified(false);

        appendPropertyNames(query, propertyNames);
        appendBDPropertyNames(bdSubQuery, propertyNames);

        // Top-level constraints are treated as an implicit AND and are rendered as one
        // parenthesized group.
        if (constraints != null && !constraints.isEmpty())
            appendSearchConstraint(query, new AndConstraint(constraints));

        // left join the business data sub query on bd.bpd_instance_id=t.bpd_instance_id,
        // optionally repeating the search constraints inside the sub query

        if (bdSubQuery.isModified()) {  // means that BD property names exist among this traversal
            // Pushing predicates also needs the schema tables vt and vi joined inside the
            // subquery, so the same constraint SQL can be evaluated there.
            if (pushPredicates && constraints != null && !constraints.isEmpty())
            {
                bdSubQuery.join(schema.getTable("vt"));
                bdSubQuery.join(schema.getTable("vi"));
                appendSearchConstraint(bdSubQuery, new AndConstraint(constraints));
            }
            query.select("bd.*");  // select the business data columns
            // The outer query must know the unique column aliases the subquery assigned, so that
            // sort expressions on business data refer to the right bd column.
            query.importNameToUniqueIdMappings(bdSubQuery.getNameToUniqueIdMappings());
            query.join(SqlTable.join("bd", "left join ("+bdSubQuery.toString()+") bd on bd.bpd_instance_id=t.bpd_instance_id",
                       100, new String[]{"t"}));
        }

        // put results in the requested order
        if (rowOrder != null) {
            Set<Expression> orderByExpressions = new HashSet<Expression>();
            appendSortSpecifiers(query, rowOrder, orderByExpressions);
            appendSortSpecifiers(query, rowOrderTiebreakers, orderByExpressions);
        }
        // Joins were added in whatever order columns, constraints and sort keys needed them;
        // sortJoins sets the final order before the SQL is produced.
        query.sortJoins();

        if (schema.getHint() != null) {
            query.hint(schema.getHint());
        }
        return query;
    }

    /**
     * Only names accepted by the schema's searchable-property predicate are selected here; others
     * are passed over silently. An accepted name with no schema column throws, and each column's
     * extra tables are joined so its expression can be resolved.
     */
    private void appendPropertyNames(SqlQuery query, List<String> propertyNames) throws AlraNoException {
        if (propertyNames != null) {
            ConditionalIterator iterator = new ConditionalIterator(propertyNames.iterator(), schema.getSearchablePropertyPredicate());
            while (iterator.hasNext()) {
                String propertyName = (String)iterator.next();
                SqlColumn column = schema.getColumns().get(propertyName);
                if (column == null)
                    throw new AlraNoException("Unrecognized property name: " + propertyName);
                query.select(column);
                for (String tableName : column.getExtraTableNames())
                    query.join(schema.getTable(tableName));
            }
        }
    }

    /**
     * Names accepted by the business data predicate each become a pivot column of the subquery,
     * built by appendExpression's BusinessDataVariableNameExpression case.
     */
    private void appendBDPropertyNames(SqlQuery query, List<String> propertyNames) throws AlraNoException {
        if (propertyNames != null) {
            ConditionalIterator iterator = new ConditionalIterator(propertyNames.iterator(), schema.getBusinessDataPropertyPredicate());
            while (iterator.hasNext()) {
                String propertyName = (String)iterator.next();

                BusinessDataVariableNameExpression expr = new BusinessDataVariableNameExpression(propertyName);
                StringBuilder queryPart = buildExpression(expr, query);
                query.select(queryPart.toString());
            }
        }
    }

    /**
     * Recursive renderer of a constraint tree into WHERE text. A property with a schema
     * SqlConstraint is wrapped in that constraint's prefix and suffix instead of being written as
     * a plain column comparison. An unrecognized constraint type is logged and adds no text.
     */
    private void appendSearchConstraint(SqlQuery query, Constraint c) throws AlraNoException {
        if (c instanceof CompoundConstraint) {
            CompoundConstraint cc = (CompoundConstraint)c;
            // Children are joined by the compound's own delimiter inside parentheses; for example
            // an AND of A and B renders as "(A and B)" if the delimiter is and.
            query.where("(");
            for (Iterator<Constraint> it = cc.getConstraints().iterator(); it.hasNext(); ) {
                Constraint constraint = it.next();
                appendSearchConstraint(query, constraint);
                if (it.hasNext())
                    query.where(cc.getClauseDelimiter());
            }
            query.where(")");
        } else if (c instanceof NullConstraint) {
            NullConstraint nc = (NullConstraint)c;
            if (needsConstraintClause(nc.getExpression())) {
                query.where(buildConstraintClause(nc.getExpression(), "is null"));
            } else {
                query.where(buildExpression(nc.getExpression(), query, c).append(" is null"));
            }
        } else if (c instanceof SimpleConstraint) {
            SimpleConstraint sc = (SimpleConstraint)c;
            if (needsConstraintClause(sc.getLeftExpression())) {
                StringBuilder rightSide = new StringBuilder(128);
                rightSide.append(" ").append(buildConstraintOperator(sc.getOperator())).append(" ");
                appendExpression(rightSide, sc.getRightExpression(), query, sc);
                query.where(buildConstraintClause(sc.getLeftExpression(), rightSide.toString()));
            } else {
                // A business data variable compared with a business data value is tested through a
                // correlated EXISTS on the variable table, not through the pivot columns of the bd
                // subquery.
                if ((sc.getLeftExpression() instanceof BusinessDataConstraintVariableNameExpression) &&
                     (sc.getRightExpression() instanceof BusinessDataValueExpression)) {
                    StringBuilder constraintExpr = buildBusinessDataConstraintExpression(sc);
                    query.where(constraintExpr);
                } else {
                    // Passing the constraint enables case conversion of the column expression, to
                    // match the case conversion applied to string literals.
                    String leftExpr = buildExpression(sc.getLeftExpression(), query, c).toString();
                    StringBuilder constraintExpr = new StringBuilder(256);
                    appendConstraintExpression(constraintExpr, leftExpr, sc.getOperator(), sc.getRightExpression());
                    query.where(constraintExpr);
                }
            }
        } else if (c instanceof InListConstraint) {
            InListConstraint ilc = (InListConstraint)c;
            List<Object> valueList = ilc.getInList();
            StringBuilder valueListExpr = new StringBuilder(128);
            for (int i = 0, count = valueList.size(); i < count; i++) {
                if (i > 0)
                    valueListExpr.append(',');
                Object value = valueList.get(i);
                // Strings are case converted only when the schema's collation is case insensitive,
                // the same rule applied to string constants in appendExpression.
                String valueExpr = QueryUtil.nonNullLiteral(value);
                if ((value instanceof String) && schema.isCollationCaseInsensitive())
                	valueExpr = caseConvertFormatThreadLocal.get().format(new Object[] { valueExpr });
                valueListExpr.append(valueExpr);
            }
            if (needsConstraintClause(ilc.getExpression())) {
                query.where(buildConstraintClause(ilc.getExpression(), " in (" + valueListExpr + ")"));
            } else {
                StringBuilder expr = buildExpression(ilc.getExpression(), query, c);
                expr.append(" in ").append("( " + valueListExpr + " )");
                query.where(expr);
            }
        } else if (c instanceof NotConstraint) {
            query.where("not (");
            appendSearchConstraint(query, ((NotConstraint)c).getConstraint());
            query.where(")");
        } else if (c instanceof InSubqueryConstraint) {
            InSubqueryConstraint isc = (InSubqueryConstraint)c;
            if (needsConstraintClause(isc.getExpression())) {
                query.where(buildConstraintClause(isc.getExpression(), " in (" + isc.getSubquery() + ")"));
            } else {
                query.where(buildExpression(isc.getExpression(), query, c).append(" in (").append(isc.getSubquery()).append(")"));
            }
        } else
            logger.warn("Unrecognized constraint type: " + c);
    }

    /**
     * With no constraint, property columns are never case converted; this form is used for select
     * lists and sort keys.
     */
    private StringBuilder buildExpression(Expression e, SqlQuery query) throws AlraNoException {
        return appendExpression(new StringBuilder(), e, query, null);
    }

    private StringBuilder buildExpression(Expression e, SqlQuery query, Constraint constraint) throws AlraNoException {
        return appendExpression(new StringBuilder(), e, query, constraint);
    }

    /**
     * Renders one expression and appends it to buf, joining any extra tables a property column
     * needs. A property column is case converted only when a constraint is given and the column
     * enables it.
     */
    private StringBuilder appendExpression(StringBuilder buf, Expression e, SqlQuery query, Constraint constraint) throws AlraNoException {
        if (e instanceof ConstantExpression) {
            ConstantExpression ce = (ConstantExpression)e;
            String sqlExpr = QueryUtil.nonNullLiteral(ce.getValue());
            if ((ce.getValue() instanceof String) && schema.isCollationCaseInsensitive())
            	sqlExpr = caseConvertFormatThreadLocal.get().format(new Object[] { sqlExpr });
            buf.append(sqlExpr);
        } else if (e instanceof PropertyValueExpression) {
            PropertyValueExpression pve = (PropertyValueExpression)e;
            SqlColumn qc = schema.getColumns().get(pve.getPropertyName());
            if (qc == null)
                throw new AlraNoException("Unrecognized property name: " + pve.getPropertyName());
            String columnExpr = qc.getExpression();
            if ((constraint != null) && qc.isCollationCaseInsensitivityEnabled())
            	columnExpr = caseConvertFormatThreadLocal.get().format(new Object[] { columnExpr });
            buf.append(columnExpr);
            List<String> extraTableNames = qc.getExtraTableNames();
            for (String tableName : extraTableNames) {
                query.join(schema.getTable(tableName));
            }
        } else if (e instanceof BusinessDataVariableNameExpression) {
            BusinessDataVariableNameExpression bde = (BusinessDataVariableNameExpression)e;
            String varName = bde.getVariableName();
            String bdTableAlias = "v";

            // The "businessData." key is the same one used for BusinessDataOrderExpression and
            // getBusinessColumnsFromConstraints, so all of them map to one unique alias in the
            // query.
            String varFQName = "businessData." + bde.getTypeQualifiedVariableName();
            String alias = query.nameToUniqueId(varFQName);

            // quotes in the variable name are doubled so it stays inside the SQL literal
            buf.append("max(case when alias='").append(String.valueOf(varName).replace("'", "''")).append("' then ");
            if (bde.getType() != BusinessDataType.UNKNOWN) {
                buf.append(getColumnNameForType(bde.getType()));
            } else {
                // With no known type the value is rendered as text built from every value column,
                // using the vendor-specific form.
                appendUntypedBusinessDataVariableExpression(buf, bdTableAlias);
            }
            buf.append(" else null end) as \"").append(alias).append("\"");
        } else if (e instanceof BusinessDataOrderExpression) {
            BusinessDataOrderExpression bde = (BusinessDataOrderExpression)e;
            // Sorting on business data uses the quoted column alias of the pivot column, not the
            // raw value column.
            buf.append('\"').append(query.nameToUniqueId("businessData." + bde.getTypeQualifiedVariableName())).append('\"');
        } else {
            throw new AlraNoException("Unrecognized expression type: " + e);
        }
        return buf;
    }

    private StringBuilder buildBusinessDataConstraintExpression(SimpleConstraint constraint) throws AlraNoException {
        StringBuilder buf = new StringBuilder();

        appendBusinessDataConstraintExpression(buf, constraint);

        return buf;

    }

    /**
     * The alias literal uses the encoded name, so a variable named order.total is matched as
     * order__total. The EXISTS correlates on i.bpd_instance_id, so the instance table must be in
     * the outer query under alias i.
     */
    private void appendBusinessDataConstraintExpression(StringBuilder buf, SimpleConstraint constraint) throws AlraNoException {
        BusinessDataConstraintVariableNameExpression bde = (BusinessDataConstraintVariableNameExpression)constraint.getLeftExpression();
        BusinessDataValueExpression bdve = (BusinessDataValueExpression)constraint.getRightExpression();

        String varName = bde.getVariableName();
        String encodedVarName = encodeBusinessDataVariableName(varName);

        buf.append(" EXISTS ( ");
        buf.append(" SELECT 1 from lsw_bpd_instance_variables v ");
        buf.append(" WHERE v.bpd_instance_id = i.bpd_instance_id AND ");
        buf.append(" v.alias=");

        QueryUtil.appendLiteral(buf, encodedVarName);

        buf.append(" AND ( ");
        appendBusinessDataConstraintValueExpression(buf, bde, constraint.getOperator(), bdve, "v");
        buf.append(" ) ) ");
   }

    private void appendBusinessDataConstraintValueExpression(StringBuilder buf, BusinessDataConstraintVariableNameExpression bde,
                                                             Operator operator, Expression valueExpr, String bdTableAlias)
                throws AlraNoException
    {
        // Oracle stores an empty string as null, so an equality test against '' is written as "is
        // null", and NOT_EQUALS as "is not null".
        if ((schema.getDatabaseType()==DatabaseType.ORACLE) &&
            (valueExpr instanceof BusinessDataValueExpression) &&
            "".equals(((BusinessDataValueExpression)valueExpr).getValue())) {
            appendBusinessDataConstraintVariableNameExpression(buf, bde, bdTableAlias);
            buf.append(" ");
            if (operator.equals(SimpleConstraint.Operator.NOT_EQUALS))
                buf.append(" is not null ");
            else
                buf.append(" is null ");
        } else {
            StringBuilder leftExpr = buildBusinessDataConstraintVariableNameExpression(bde, bdTableAlias);
            appendConstraintExpression(buf, leftExpr.toString(), operator, valueExpr);
        }
    }

    private StringBuilder buildBusinessDataConstraintVariableNameExpression(BusinessDataConstraintVariableNameExpression bde,
                                                                            String bdTableAlias)
                throws AlraNoException
    {
        StringBuilder buf = new StringBuilder();
        appendBusinessDataConstraintVariableNameExpression(buf, bde, bdTableAlias);
        return buf;
    }

    private void appendBusinessDataConstraintVariableNameExpression(StringBuilder buf, BusinessDataConstraintVariableNameExpression bde,
                                                                    String bdTableAlias) throws AlraNoException {
        // A typed variable compares its own value column; a string column is case converted only
        // when the schema collation is case insensitive.
        if (bde.getType() != BusinessDataType.UNKNOWN) {
            String columnExpr = bdTableAlias + "." + getColumnNameForType(bde.getType());
            if ((bde.getType().equals(BusinessDataType.STRING)) && schema.isCollationCaseInsensitive())
            	columnExpr = caseConvertFormatThreadLocal.get().format(new Object[] { columnExpr });
            buf.append(columnExpr);
        } else {
            // Parentheses keep the Oracle and DB2 concatenations together as one operand of the
            // comparison.
            buf.append('(');
            appendUntypedBusinessDataVariableExpression(buf, bdTableAlias);
            buf.append(')');
        }
    }


    /**
     * Appends "leftExpr operator value" to buf. The value comes from a constant or a business data
     * value; any other expression kind throws.
     */
    private void appendConstraintExpression(StringBuilder buf, String leftExpr, Operator operator, Expression valueExpr)
    			throws AlraNoException
    {
        Object value = null;
        if (valueExpr instanceof ConstantExpression) {
            ConstantExpression ce = (ConstantExpression)valueExpr;
            value = ce.getValue();
        } else if (valueExpr instanceof BusinessDataValueExpression) {
            BusinessDataValueExpression bdve = (BusinessDataValueExpression)valueExpr;
            value = bdve.getValue();
        } else {
            throw new AlraNoException("Unrecognized epxression type: " + valueExpr);
        }

        // An array value expands to several comparisons; its items must share one broad type,
        // otherwise this throws.
        if (value.getClass().isArray()) {
            Class itemClass = resolveArrayItemClass(value);
            if (itemClass == null)
                throw new AlraNoException("Invalid value, an array contains values of different types.");

            boolean useInClause = false;
            boolean useNegation = operator.equals(Operator.NOT_EQUALS);

            // Equality tests, and CONTAINS on non-string items, become an IN list. For example
            // EQUALS with [1, 2, 3] renders as x in ( 1,2,3 ), and NOT_EQUALS wraps that in not (
            // ... ).
            if (operator.equals(Operator.EQUALS)
                    || operator.equals(Operator.NOT_EQUALS)
                    || (operator.equals(Operator.CONTAINS) && itemClass != String.class))
                useInClause = true;

            if (useInClause) {
                // This writes "not ( x in (...) )" when negated.
                if (useNegation)
                    buf.append(" not ( ");
                buf.append(leftExpr);
                buf.append(" in ( ");
                int length = Array.getLength(value);
                for (int i = 0; i < length; i++) {
                    Object itemValue = Array.get(value, i);
                    if (i > 0)
                        buf.append(",");
                    buf.append(buildConstraintSimpleValueExpression(itemValue));
                }
                buf.append(" ) ");
                if (useNegation)
                    buf.append(" ) ");
            } else {
                // Other cases become ORed comparisons, one per item; CONTAINS with ["ab", "cd"]
                // renders as ( x like <pattern for ab> or x like <pattern for cd> ).
                buf.append(" ( ");
                int length = Array.getLength(value);
                for (int i = 0; i < length; i++) {
                    Object itemValue = Array.get(value, i);

                    if (i > 0)
                        buf.append(" or ");

                    buf.append(leftExpr);
                    buf.append(" ").append(buildConstraintOperator(operator)).append(" ");
                    buf.append(buildConstraintSimpleValuePatternExpression(operator, itemValue));
                }
                buf.append(" ) ");
            }
        } else {
            buf.append(leftExpr);

            Operator operatorToUse = operator;
            
            // A pattern match needs a string, so a like operator with any other value becomes
            // plain equality; for example CONTAINS 5 is written as x = 5, since the pattern
            // builder leaves non-strings unchanged.
            if (likeOperators.contains(operator) && !(value instanceof String))
            	operatorToUse = Operator.EQUALS;
            
            buf.append(" ").append(buildConstraintOperator(operatorToUse)).append(" ");
            if (likeOperators.contains(operator))
                buf.append(buildConstraintSimpleValuePatternExpression(operatorToUse, value));
            else
                buf.append(buildConstraintSimpleValueExpression(value));
        }
    }

    /**
     * Builds the literal first, including any case conversion, then adds wildcards: CONTAINS puts
     * % on both sides, STARTS_WITH only after and ENDS_WITH only before. QueryUtil.likeEscape
     * combines them with the literal.
     */
    private Object buildConstraintSimpleValuePatternExpression(Operator operator, Object value)
                throws AlraNoException
    {
        String valueExpr = buildConstraintSimpleValueExpression(value);

        if (value instanceof String) {
            String prefix = operator.equals(Operator.CONTAINS) || operator.equals(Operator.ENDS_WITH) ? "%" : "";
            String suffix = operator.equals(Operator.CONTAINS) || operator.equals(Operator.STARTS_WITH) ? "%" : "";
            valueExpr = QueryUtil.likeEscape(prefix, valueExpr, suffix);
        }

        return valueExpr;
    }

    /**
     * Every value literal in constraints goes through here, so string literals get the same case
     * conversion as converted columns.
     */
    private String buildConstraintSimpleValueExpression(Object value) throws AlraNoException {
        String valueExpr = QueryUtil.nonNullLiteral(value);
        if ((value instanceof String) && schema.isCollationCaseInsensitive())
        	valueExpr = caseConvertFormatThreadLocal.get().format(new Object[] { valueExpr });
        return valueExpr;
    }

    private String buildConstraintOperator(Operator operator) throws AlraNoException {
        if (likeOperators.contains(operator))
            return "like";
        else
            return operator.getValue();
    }

    /**
     * Only property expressions can carry a schema SqlConstraint; any other expression is written
     * in place.
     */
    private boolean needsConstraintClause(Expression e) {
        if (e instanceof PropertyValueExpression) {
            PropertyValueExpression pve = (PropertyValueExpression)e;
            return schema.getConstraints().containsKey(pve.getPropertyName());
        }
        return false;
    }

    /**
     * Callers must check needsConstraintClause first, since the expression is cast to a property
     * expression and its schema constraint is looked up by name.
     */
    private String buildConstraintClause(Expression e, String rightSide) {
        PropertyValueExpression pve = (PropertyValueExpression)e;
        SqlConstraint cc = schema.getConstraints().get(pve.getPropertyName());
        return cc.getConstraintPrefix() + rightSide + cc.getConstraintSuffix();
    }

    /**
     * Renders an untyped variable's value as text from every value column; only MSSQL, Oracle and
     * DB2 are supported, and any other database type throws.
     */
    private void appendUntypedBusinessDataVariableExpression(StringBuilder whereClause, String varTableAlias) {

        DatabaseType dbType = schema.getDatabaseType();

        if (dbType == DatabaseType.MSSQL) {
            // MSSQL yields the first non-null column, cast to VARCHAR, in BD_ALL_VALUE_COLUMNS
            // order.
            whereClause.append("(case ");
            for (int i = 0; i < BD_ALL_VALUE_COLUMNS.length; i++) {
                String column = BD_ALL_VALUE_COLUMNS[i];
                whereClause.append(" when ").append(varTableAlias).append(".").append(column)
                                .append(" is not NULL ");
                whereClause.append(" then ").append("CAST(").append(varTableAlias).append(".").append(column).append(" AS VARCHAR)");
                whereClause.append(" ");
            }
            whereClause.append("else NULL end)");
        } else if (dbType == DatabaseType.ORACLE) {
            // Oracle treats null as an empty string in ||, so concatenating all casts yields the
            // one populated value; string values get 512 characters, the others 128.
            for (int i = 0; i < BD_ALL_VALUE_COLUMNS.length; i++) {
                int len = BD_ALL_VALUE_COLUMNS[i].equals(BD_STRING_VALUE_COLUMN) ? 512 : 128;
                whereClause.append("CAST(").append(varTableAlias).append(".").append(BD_ALL_VALUE_COLUMNS[i])
                                .append(" AS VARCHAR(").append(len).append(")) ");
                if (i != (BD_ALL_VALUE_COLUMNS.length-1)) {
                    whereClause.append(" || ");
                }
            }
        } else if (dbType == DatabaseType.DB2) {
            // On DB2, concatenating a null gives null, so each column is wrapped in COALESCE with
            // '' before the parts are joined with ||.
            for (int i = 0; i < BD_ALL_VALUE_COLUMNS.length; i++) {
                String column = BD_ALL_VALUE_COLUMNS[i];
                int len = column.equals(BD_STRING_VALUE_COLUMN) ? 512 : 128;
                if (column.equals(BD_DEC_VALUE_COLUMN)) {
                    // numeric columns are converted with CHAR, null values become ''
                    whereClause.append("COALESCE( CHAR(").append(varTableAlias).append(".").append(column).append("), '') ");
                } else if (column.equals(BD_INT_VALUE_COLUMN)) {
                    whereClause.append("COALESCE( CHAR(").append(varTableAlias).append(".").append(column).append("), '') ");
                } else {
                    whereClause.append("COALESCE( CAST(").append(varTableAlias).append(".").append(column)
                           .append(" AS VARCHAR(").append(len).append(")), '') ");
                }
                if (i != (BD_ALL_VALUE_COLUMNS.length-1)) {
                    whereClause.append(" || ");
                }
            }
        } else {
            throw new IllegalStateException("Search by business data for this DB type is not implemented.");
        }
    }

    /**
     * Every '.' is replaced by "__"; a name without dots is returned with the same text.
     */
    private String encodeBusinessDataVariableName(String varName) {
        // Translate '.' to '__' notation
        return StringUtilities.replaceCharByString(varName, '.', "__");
    }

    // Find the most generic type of array items
    private Class resolveArrayItemClass(Object array) {
        // Values are grouped into Boolean, String, Number and Date, so Integer and Long items both
        // give Number.class, while String mixed with Integer gives null. An empty array also gives
        // null, so the caller rejects it.
        Class clazz = null;
        int length = Array.getLength(array);
        for (int i = 0; i < length; i++) {
            Object item = Array.get(array, i);
            Class itemClass = null;
            if (item instanceof Boolean)
                itemClass = Boolean.class;
            else if (item instanceof String)
                itemClass = String.class;
            else if (item instanceof Number)
                itemClass = Number.class;
            else if (item instanceof Date)
                itemClass = Date.class;
            else
                itemClass = item.getClass();

            if (clazz == null)
                clazz = itemClass;
            else if (itemClass != clazz)
                return null;
        }
        return clazz;
    }

    /**
     * Gathers the "businessData." names of every business data expression anywhere in the
     * constraint trees; the set removes duplicates.
     */
    private Set<String> getBusinessColumnsFromConstraints(Collection<Constraint> constraints) {
        Set<String> bdColumns = new HashSet<String>();
        for (Iterator<Constraint> it = constraints.iterator(); it.hasNext(); )
            getBusinessColumnsFromConstraints(it.next(), bdColumns);
        return bdColumns;
    }

    /**
     * Walks compound and NOT constraints recursively and inspects the operand expressions of the
     * leaf kinds, both sides of a simple comparison included.
     */
    private void getBusinessColumnsFromConstraints(Constraint constraint, Collection<String> addTo) {
        if (constraint instanceof CompoundConstraint) {
            CompoundConstraint cc = (CompoundConstraint)constraint;
            for (Iterator<Constraint> it = cc.getConstraints().iterator(); it.hasNext(); )
                getBusinessColumnsFromConstraints(it.next(), addTo);
        } else if (constraint instanceof NotConstraint) {
            getBusinessColumnsFromConstraints(((NotConstraint)constraint).getConstraint(), addTo);
        } else if (constraint instanceof InSubqueryConstraint) {
            getBusinessColumnsFromExpression(((InSubqueryConstraint)constraint).getExpression(), addTo);
        } else if (constraint instanceof InListConstraint) {
            getBusinessColumnsFromExpression(((InListConstraint)constraint).getExpression(), addTo);
        } else if (constraint instanceof SimpleConstraint) {
            getBusinessColumnsFromExpression(((SimpleConstraint)constraint).getLeftExpression(), addTo);
            getBusinessColumnsFromExpression(((SimpleConstraint)constraint).getRightExpression(), addTo);
        }
    }

    private void getBusinessColumnsFromExpression(Expression expr, Collection<String> addTo) {
        if (expr instanceof BusinessDataExpression)
            addTo.add("businessData." + ((BusinessDataExpression)expr).getTypeQualifiedVariableName());
    }

    /**
     * The shared set keeps an expression from being ordered twice when rowOrder and the
     * tiebreakers are passed in turn.
     */
    private void appendSortSpecifiers(SqlQuery query, List<SortSpecifier> rowOrder, Set<Expression> orderByExpressions)
            throws AlraNoException
    {
        if (rowOrder != null) {
            for (Iterator<SortSpecifier> it = rowOrder.iterator(); it.hasNext(); ) {
                SortSpecifier sortSpecifier = it.next();
                Expression orderByExpression = sortSpecifier.getExpression();
                if (!orderByExpressions.contains(orderByExpression)) {
                    if (orderByExpression instanceof PropertyValueExpression) {
                        // A property sort key is selected, and its extra tables are joined, so
                        // ORDER BY can refer to the column alias; this is also what keeps sort
                        // columns visible through a union.
                        SqlColumn column = schema.getColumn(((PropertyValueExpression)orderByExpression).getPropertyName());
                        for (String tableName : column.getExtraTableNames())
                            query.join(schema.getTable(tableName));
                        query.select(column);  // inherit alias for column
                        query.orderBy(column.getAlias(), sortSpecifier.isAscending());
                    } else
                        query.orderBy(buildExpression(sortSpecifier.getExpression(), query).toString(), sortSpecifier.isAscending());
                    orderByExpressions.add(orderByExpression);
                }
            }
        }
    }

    /**
     * Custom types map through their base type; a base type without a value column throws
     * IllegalArgumentException.
     */
    private static String getColumnNameForType(BusinessDataType type) {
        BusinessDataType baseType = type.isCustomType() ? type.getBaseType() : type;

        if (baseType.equals(BusinessDataType.STRING)) {
            return BD_STRING_VALUE_COLUMN;
        } else if (baseType.equals(BusinessDataType.BOOLEAN)) {
            return BD_BOOLEAN_VALUE_COLUMN;
        } else if (baseType.equals(BusinessDataType.INTEGER)) {
            return BD_INT_VALUE_COLUMN;
        } else if (baseType.equals(BusinessDataType.DECIMAL)) {
            return BD_DEC_VALUE_COLUMN;
        } else if (baseType.equals(BusinessDataType.DATE)) {
            return BD_DATE_VALUE_COLUMN;
        } else if (baseType.equals(BusinessDataType.TIME)) {
            return BD_TIME_VALUE_COLUMN;
        } else {
            throw new IllegalArgumentException("Couldn't map business data type '" +
                            type.getJavaScriptName() + "' to table column");
        }

    }

}
