/*
 * Collects the parts of one SELECT through separate calls and renders them in clause order in
 * toString, whatever order the calls came in. Joins live in a LinkedHashMap keyed by alias, so
 * each alias appears once and they render in insertion order until sortJoins reorders them. A
 * name-to-alias map hands out short column aliases that can be exported to another query and
 * imported back.
 */
package com.alvilin.utility.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A SELECT statement built up part by part: select list, FROM source, joins (each alias once),
 * WHERE text, GROUP BY, ORDER BY and an optional trailing hint.
 */
public class SqlQuery
{
    private final List<String> select = new ArrayList<String>();
    private SqlTable from;
    private final LinkedHashMap<String, SqlTable> joins = new LinkedHashMap<String, SqlTable>();
    private final StringBuilder where = new StringBuilder();
    private final List<String> groupBy = new ArrayList<String>();
    private final List<String> orderBy = new ArrayList<String>();
    private String hint;
    /**
     * Set by select, from, join (only when a join is actually added), where and groupBy; only
     * setModified clears it.
     */
    private boolean modified;
    private boolean unionAllUsed;
    private final Map<String, String> nameToUniqueId = new HashMap<String, String>();

    /** Adds the column as "expression as alias", once. */
    public void select(SqlColumn column)
    {
        select(column.getExpression() + " as " + column.getAlias());
    }

    /** Adds the text to the select list, once. */
    public void select(String expression)
    {
        // Duplicates are found by exact text, so the same expression spaced differently is kept
        // twice.
        if (!select.contains(expression))
            select.add(expression);
        modified = true;
    }

    public void clearSelect()
    {
        select.clear();
    }

    public void from(SqlTable table)
    {
        this.from = table;
        modified = true;
    }

    /** Adds the join unless a table with that alias is already joined or is the FROM source. */
    public void join(SqlTable table)
    {
        if (table == null)
            throw new IllegalArgumentException("No such table");
        // Checked against the source set at call time, so a later call to from does not remove
        // such a join.
        if (from != null && table.getAlias().equals(from.getAlias()))
            return;
        // The first table registered for an alias wins; a later one with the same alias is ignored
        // even if its text differs.
        if (!joins.containsKey(table.getAlias()))
        {
            joins.put(table.getAlias(), table);
            modified = true;
        }
    }

    public void clearJoins()
    {
        joins.clear();
    }

    /** Orders the joins by their join position, so each comes after the tables it depends on. */
    public void sortJoins()
    {
        List<SqlTable> list = new ArrayList<SqlTable>(joins.values());
        // Collections.sort is stable, so joins with equal join order keep the order they were
        // added in.
        Collections.sort(list, new Comparator<SqlTable>()
        {
            public int compare(SqlTable a, SqlTable b)
            {
                return a.getJoinOrder() < b.getJoinOrder() ? -1 : (a.getJoinOrder() == b.getJoinOrder() ? 0 : 1);
            }
        });
        // Clearing and reinserting makes the LinkedHashMap iterate in sorted order.
        joins.clear();
        for (SqlTable t : list)
            joins.put(t.getAlias(), t);
    }

    /** Appends the text to the WHERE clause as it is. */
    public void where(CharSequence text)
    {
        where.append(text);
        modified = true;
    }

    public void groupBy(String expression)
    {
        groupBy.add(expression);
        modified = true;
    }

    public void orderBy(String expression, boolean ascending)
    {
        // E.g. orderBy("t.name", false) stores "t.name desc".
        orderBy.add(expression + (ascending ? " asc" : " desc"));
    }

    public void clearOrderBy()
    {
        orderBy.clear();
    }

    public void hint(String hint)
    {
        this.hint = hint;
    }

    public boolean isModified()
    {
        return modified;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    public boolean isUnionAllUsed()
    {
        return unionAllUsed;
    }

    public void setUnionAllUsed(boolean unionAllUsed)
    {
        this.unionAllUsed = unionAllUsed;
    }

    /** The short unique column alias for the name (made on first use). */
    public String nameToUniqueId(String name)
    {
        String id = nameToUniqueId.get(name);
        if (id == null)
        {
            // The candidate comes from the map size, e.g. an empty map gives c1 then c2; imported
            // ids may already hold it, so underscores are appended until it is free, e.g. with
            // {x=c2} imported the next new name gets c2_.
            id = "c" + (nameToUniqueId.size() + 1);
            while (nameToUniqueId.containsValue(id))
                id = id + "_";
            nameToUniqueId.put(name, id);
        }
        return id;
    }

    public boolean hasUniqueIdForName(String name)
    {
        return nameToUniqueId.containsKey(name);
    }

    public Map<String, String> getNameToUniqueIdMappings()
    {
        // A read-only view that reflects aliases added later, not a snapshot.
        return Collections.unmodifiableMap(nameToUniqueId);
    }

    public void importNameToUniqueIdMappings(Map<String, String> mappings)
    {
        // Imported entries overwrite existing keys.
        nameToUniqueId.putAll(mappings);
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder("select ");
        // With an empty select list the statement selects *.
        if (select.isEmpty())
            sb.append('*');
        for (int i = 0; i < select.size(); i++)
        {
            if (i > 0)
                sb.append(", ");
            sb.append(select.get(i));
        }
        if (from != null)
            sb.append(" from ").append(from.getText());
        for (SqlTable join : joins.values())
            sb.append(' ').append(join.getText());
        // The WHERE text goes in raw, so it must be a complete condition.
        if (where.length() > 0)
            sb.append(" where ").append(where);
        appendList(sb, " group by ", groupBy);
        appendList(sb, " order by ", orderBy);
        if (hint != null)
            sb.append(' ').append(hint);
        return sb.toString();
    }

    private static void appendList(StringBuilder sb, String keyword, List<String> parts)
    {
        if (parts.isEmpty())
            return;
        sb.append(keyword);
        for (int i = 0; i < parts.size(); i++)
        {
            if (i > 0)
                sb.append(", ");
            sb.append(parts.get(i));
        }
    }
}
