/*
 * Each constant pairs a product name, used to match connection metadata, with a Delegate that
 * writes SQL literals in its dialect. A type is chosen by configured name in fromName or from a
 * connection in fromConnection. getDatabaseDelegate then writes nulls, quoted strings, timestamps,
 * numbers, escaped LIKE patterns and the concatenation operator.
 */
package com.alvilin.utility.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The database products the program can use, each with its SQL dialect delegate.
 */
public enum DatabaseType
{
    MSSQL("Microsoft SQL Server", "+"),
    ORACLE("Oracle", "||"),
    DB2("DB2", "||"),
    POSTGRES("PostgreSQL", "||");

    private final String productName;
    private final IDatabaseDelegate delegate;

    private DatabaseType(String productName, String concatenation)
    {
        this.productName = productName;
        this.delegate = new Delegate(this, concatenation);
    }

    public IDatabaseDelegate getDatabaseDelegate()
    {
        return delegate;
    }

    /** The type of that name (case-insensitive; "postgresql" and "sqlserver" are accepted too), or null. */
    public static DatabaseType fromName(String name)
    {
        if (name == null)
            return null;
        // Trimming and upper-casing first lets " oracle " match ORACLE.
        String n = name.trim().toUpperCase();
        for (DatabaseType t : values())
            if (t.name().equals(n))
                return t;
        if (n.equals("POSTGRESQL"))
            return POSTGRES;
        if (n.equals("SQLSERVER") || n.equals("SQL SERVER"))
            return MSSQL;
        return null;
    }

    /** The type of the database behind the connection, from its product name. */
    public static DatabaseType fromConnection(Connection c) throws SQLException
    {
        String product = c.getMetaData().getDatabaseProductName();
        // The first constant in declaration order whose product name is a case-insensitive prefix
        // of the metadata name wins.
        for (DatabaseType t : values())
            if (product != null && product.toUpperCase().startsWith(t.productName.toUpperCase()))
                return t;
        // Names that contain DB2 without starting with it still map to DB2.
        if (product != null && product.toUpperCase().contains("DB2"))
            return DB2;
        throw new SQLException("Unsupported database product " + product);
    }

    private static class Delegate implements IDatabaseDelegate
    {
        private final DatabaseType type;
        private final String concatenation;

        Delegate(DatabaseType type, String concatenation)
        {
            this.type = type;
            this.concatenation = concatenation;
        }

        public void appendNull(StringBuilder buf, Class<?> javaType)
        {
            // Only for POSTGRES with a known Java type is the null cast: String to VARCHAR, Date
            // subclasses to TIMESTAMP, Number subclasses to NUMERIC. Every other case writes a
            // bare NULL.
            if (type == POSTGRES && javaType != null)
            {
                if (String.class.equals(javaType))
                    buf.append("CAST(NULL AS VARCHAR)");
                else if (Date.class.isAssignableFrom(javaType))
                    buf.append("CAST(NULL AS TIMESTAMP)");
                else if (Number.class.isAssignableFrom(javaType))
                    buf.append("CAST(NULL AS NUMERIC)");
                else
                    buf.append("NULL");
            }
            else
                buf.append("NULL");
        }

        public void appendString(StringBuilder buf, String s)
        {
            // MSSQL gets the N prefix for a Unicode literal. Quotes are doubled in every dialect,
            // so it's becomes 'it''s'.
            if (type == MSSQL)
                buf.append('N');
            buf.append('\'').append(s.replace("'", "''")).append('\'');
        }

        public void appendDate(StringBuilder buf, Date date)
        {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe and
            // this delegate is shared. The time uses the JVM default time zone.
            String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
            switch (type)
            {
                case ORACLE:
                    buf.append("TO_TIMESTAMP('").append(ts).append("', 'YYYY-MM-DD HH24:MI:SS.FF3')");
                    break;
                case MSSQL:
                    // Style 121 reads yyyy-mm-dd hh:mi:ss.mmm, matching the pattern above.
                    buf.append("CONVERT(DATETIME, '").append(ts).append("', 121)");
                    break;
                default:
                    buf.append("TIMESTAMP '").append(ts).append('\'');
            }
        }

        public void appendNumber(StringBuilder buf, Number number)
        {
            // toPlainString avoids exponent notation, so 1E+3 is written as 1000.
            if (number instanceof BigDecimal)
                buf.append(((BigDecimal) number).toPlainString());
            else
                buf.append(number.toString());
        }

        public String likeEscape(String prefix, String expr, String suffix)
        {
            // expr is a quoted string literal, maybe inside the case conversion (UPPER('text')):
            // the pattern goes between its quotes
            int open = expr.indexOf('\'') + 1;
            // For UPPER('A_B'), open is 7 and close is 10, so the content between them is A_B.
            int close = expr.lastIndexOf('\'');
            StringBuilder buf = new StringBuilder(expr.substring(0, open));
            if (prefix != null)
                buf.append(prefix);
            for (char ch : expr.substring(open, close).toCharArray())
            {
                // The characters %, _ and backslash, plus [ on MSSQL, get a backslash. prefix and
                // suffix stay unescaped, so a suffix of % turns 'A_B' into 'A\_B%' ESCAPE '\'.
                if (ch == '%' || ch == '_' || ch == '\\' || (type == MSSQL && ch == '['))
                    buf.append('\\');
                buf.append(ch);
            }
            if (suffix != null)
                buf.append(suffix);
            buf.append(expr.substring(close));
            buf.append(" ESCAPE '\\'");
            return buf.toString();
        }

        public String concatenationOperator()
        {
            return concatenation;
        }
    }
}
