package com.alvilin.utility.db;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A table of a query: the FROM source ({@link #table}) or a join ({@link #join}) with its full
 * join text, its position among the joins and the aliases it depends on.
 */
public class SqlTable
{
    private final String alias;
    private final String text;
    /**
     * Zero for a FROM source; SqlQuery.sortJoins orders joins by it.
     */
    private final int joinOrder;
    private final List<String> dependsOn;

    private SqlTable(String alias, String text, int joinOrder, String[] dependsOn)
    {
        this.alias = alias;
        this.text = text;
        this.joinOrder = joinOrder;
        this.dependsOn = dependsOn == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(Arrays.asList(dependsOn));
    }

    /** A FROM source, e.g. table("t", "lsw_task t"). */
    public static SqlTable table(String alias, String text)
    {
        return new SqlTable(alias, text, 0, null);
    }

    /** A join, e.g. join("i", "left join lsw_bpd_instance i on ...", 1, "t"). */
    public static SqlTable join(String alias, String joinText, int joinOrder, String... dependsOn)
    {
        return new SqlTable(alias, joinText, joinOrder, dependsOn);
    }

    /** The same join as an inner join. */
    public SqlTable asInnerJoin()
    {
        // The keyword match ignores case and surrounding spaces, and the rest keeps its case:
        // "LEFT JOIN i on x" gives "inner join i on x".
        String t = text.trim();
        String lower = t.toLowerCase();
        String rest;
        // For any other kind, everything through the first "join" is replaced, e.g. "right join x"
        // becomes "inner join x".
        if (lower.startsWith("left outer join"))
            rest = t.substring("left outer join".length());
        else if (lower.startsWith("left join"))
            rest = t.substring("left join".length());
        else if (lower.startsWith("inner join"))
            return this;
        else
            rest = t.substring(lower.indexOf("join") + 4);
        // A new instance, so this join stays usable as it is; the dependencies are carried over.
        return new SqlTable(alias, "inner join" + rest, joinOrder, dependsOn.toArray(new String[dependsOn.size()]));
    }

    public String getAlias()
    {
        return alias;
    }

    public String getText()
    {
        return text;
    }

    public int getJoinOrder()
    {
        return joinOrder;
    }

    public List<String> getDependsOn()
    {
        return dependsOn;
    }

    public String toString()
    {
        return text;
    }
}
