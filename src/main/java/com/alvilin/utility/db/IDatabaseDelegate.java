package com.alvilin.utility.db;

import java.util.Date;

/**
 * Writes SQL literals and operators in the dialect of one database type.
 */
public interface IDatabaseDelegate
{
    /** Appends NULL, typed for the given Java type where the database needs it (the type may be null). */
    void appendNull(StringBuilder buf, Class<?> type);

    /** Appends the string as a quoted literal. */
    void appendString(StringBuilder buf, String s);

    /** Appends the date as a timestamp literal. */
    void appendDate(StringBuilder buf, Date date);

    /**
     * Appends the number as a literal of this dialect.
     */
    void appendNumber(StringBuilder buf, Number number);

    /**
     * The expression, a quoted string literal (maybe inside a function), as a LIKE pattern: between
     * its quotes the prefix, its text with the wildcard characters escaped, and the suffix; followed
     * by the ESCAPE clause.
     */
    String likeEscape(String prefix, String expr, String suffix);

    /**
     * The operator that joins two string expressions in this dialect.
     */
    String concatenationOperator();
}
