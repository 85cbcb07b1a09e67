package com.alvilin.utility.db;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.config.TWConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * A collection of utility functions for dealing with SQL queries
 * and their arguments, using an appropriate database delegate to deal
 * with the differences between database types.
 *  
 * <p>Functions to set up statement strings for database queries that are going to be run under
 * explicit control.
 *
 * <p>To make this easier, these functions accept various Java types and handle them for you.
 *
 * <p>In the appendXXX functions, if you pass a null, you will get a SQL NULL. 
 */
public final class QueryUtil {
    
    private final static Logger logCat = Logger.getLogger(QueryUtil.class);

    /** Name of the property that specifies which database type to use.
     * @see DatabaseType#fromName
     */
    public static final String DATABASE_TYPE_PROPERTY = "com.alvilin.utility.db.QueryUtil.DatabaseType";
    
    private static final DatabaseType s_dbType;
    
    private static final IDatabaseDelegate s_delegate;
    
    private static final QueryUtil s_instance;
    
    static {
        // Configured type wins; detection via a live connection runs only when the property is
        // absent or fromName gives null.
        String dbTypeProperty = TWConfiguration.getInstance().getCommon().getDatabaseType();
        DatabaseType dbType = null;
        if (dbTypeProperty != null) dbType = DatabaseType.fromName(dbTypeProperty);
        if (dbType == null) dbType = findDatabaseType();
        // Order matters: the delegate depends on s_dbType, and every literal helper depends on the
        // delegate, so all three are fixed once at class load.
        s_dbType = dbType;
        s_delegate = s_dbType.getDatabaseDelegate();
        s_instance = new QueryUtil();
    }
    
    protected static QueryUtil getInstance() {
        return s_instance;
    }

    public static DatabaseType getDatabaseType() {
        return s_dbType;        
    }
    
    public static String literal(String o) {
        // A null input becomes a one-element array so it takes the single-literal path and yields
        // a SQL NULL.
        String[] elements = o != null ? o.split(",") : new String[] { "null" } ;
        if (elements.length == 1) {
            // Capacity of length plus 2 leaves room for the two surrounding quotes.
            StringBuilder buf = new StringBuilder(o == null ? 32 : 2 + o.length());
            appendLiteral(buf, o);
            return buf.toString();
        } else {
            // A comma means the input is treated as a list; each piece becomes its own quoted
            // literal.
            List<String> lst = Arrays.asList(elements);
            String lit = literalGroup(lst.iterator(), String.class);
            // Strips the outer parentheses added by literalGroup, so "a,b" gives the two quoted
            // literals joined by a comma, ready to sit inside an existing IN list.
            return lit.substring(1, lit.length() - 1);
        }
    }

    /**
     * Appends a String to a StringBuilder as a SQL string literal.
     * If the String is null or equals "null", this appends NULL.
     * 
     * @param buf the buffer in which to put the string
     * @param o the string to be put in the buffer
     */
    public static void appendLiteral(StringBuilder buf, String o) {
        // The literal text "null" is written as SQL NULL, so the four-letter string itself can
        // never be stored through this method.
        if (o == null || o.equals("null")) {
            getDatabaseDelegate().appendNull(buf, String.class);
        } else {
            getDatabaseDelegate().appendString(buf, o);
        }
    }

    public static void appendLiteral(StringBuilder buf, Date date) {
        if (date == null) {
            getDatabaseDelegate().appendNull(buf, Date.class);
        } else {
            getDatabaseDelegate().appendDate(buf, date);
        }
    }

    public static String literal(Date o) {
        StringBuilder buf = new StringBuilder(32);
        appendLiteral(buf, o);
        return buf.toString();
    }


    public static void appendLiteral(StringBuilder buf, Number number) {
        if (number == null) {
            getDatabaseDelegate().appendNull(buf, Number.class);
        } else {
            getDatabaseDelegate().appendNumber(buf, number);
        }
    }

    public static String literal(Number o) {
        StringBuilder buf = new StringBuilder(32);
        appendLiteral(buf, o);
        return buf.toString();
    }
    
    
    public static <T extends POType.WithUUID<T>> String literalUUID(final ID<T> id) {
        StringBuilder buf = new StringBuilder(64);
        appendLiteralUUID(buf, id);
        return buf.toString();
    }

    public static <T extends POType.WithUUID<T>> void appendLiteralUUID(final StringBuilder buf, final ID<T> id) {
        if (id == null) {
            getDatabaseDelegate().appendNull(buf, String.class);
        } else {
            getDatabaseDelegate().appendString(buf, ID.getUUID(id));
        }
    }

    public static <T extends POType.WithNumericID<T>> String literalNumericID(final ID<T> id) {
        final StringBuilder buf = new StringBuilder(64);
        appendLiteralNumericID(buf, id);
        return buf.toString();
    }

    public static <T extends POType.WithNumericID<T>> void appendLiteralNumericID(final StringBuilder buf, final ID<T> id) {
        if (id == null) {
            getDatabaseDelegate().appendNull(buf, Number.class);
        } else {
            getDatabaseDelegate().appendNumber(buf, ID.getBigDecimal(id));
        }
    }
    
    public static String literal(Boolean bool) {
        StringBuilder buf = new StringBuilder(16);
        appendLiteral(buf, bool);
        return buf.toString();
    }

    public static void appendLiteral(StringBuilder buf, Boolean bool) {
        if (bool == null) {
            // Null Booleans are typed as Number because booleans are written as numeric 1 or 0.
            getDatabaseDelegate().appendNull(buf, Number.class);
        } else {
            // Written directly as 1 or 0 without the delegate, so the same text is used for every
            // database type.
            buf.append(bool ? "1" : "0");
        }
    }

    /**
     * Makes a String containing the elements of the iteration, each converted
     * to SQL string format, surrounded with parentheses. Typically used for the
     * right-hand side of a SQL IN expression.
     * 
     * @param i
     *          an iterable collection of Objects (not Strings). null is not allowed in the iteration.
     * @param dbType if the iteration is empty generate a NULL of the right type 
     *          sufficient for the given Java class (e.g. use INTEGER for Number),
     *          if the collection is empty then return a fragment of the form "(NULL)".
     *          SQL IN lists require at least one element, and the safest way to implement that is
     *          place a NULL into the list; then we can be certain the statement will not fail execution.
     *          Of course the NULL element, being an unknown value, will never compare to TRUE (as one might suspect)
     * @return a safe-for-query String representation of the list
     */
    public static String literalGroup(Iterator i, Class dbType) {
        StringBuilder buf = new StringBuilder(128);
        appendLiteralGroup(buf, i, dbType);
        return buf.toString();
    }

    public static String safeLiteralGroup(Iterator i) {
        StringBuilder buf = new StringBuilder(128);
        appendSafeLiteralGroup(buf, i);
        return buf.toString();
    }

    /**
     * With a null dbType, null elements are rejected; with a non-null dbType they become typed
     * NULLs.
     */
    public static void appendLiteralGroup(final StringBuilder buf, final Iterator it, final Class dbType) {
        buf.append('(');
        if (it.hasNext()) {
            while (it.hasNext()) {
                final Object contained = it.next();
                if (contained == null) {
                    if (dbType == null) {
                        // Thrown after earlier elements were already appended, so buf is left
                        // partly written.
                        throw new NullPointerException("iteration may not contain NULLs");
                    } else {
                        getDatabaseDelegate().appendNull(buf, dbType);
                    }
                } else {
                    appendNonNullLiteral(buf, contained);
                }
                // The comma is added only when another element follows, so there is no trailing
                // comma.
                if (it.hasNext()) {
                    buf.append(',');
                }
            }
        } else {
            // Empty input yields "(NULL)" typed by dbType, since an IN list must hold at least one
            // element; with the safe variants dbType is null here.
            getDatabaseDelegate().appendNull(buf, dbType);
        }
        buf.append(')');
    }

    /**
     * Makes a String containing the elements of the iteration, each converted
     * to SQL string format, surrounded with parentheses. Typically used for the
     * right-hand side of a SQL IN expression.
     * 
     * @param i
     *          an iterable collection of Objects (not Strings). null is not allowed in the iteration.
     * @return a safe-for-query String representation of the list
     * <b>if the collection is empty then return a fragment of the form "(NULL)".</b>
     * SQL IN lists require at least one element, and the safest way to implement that is
     * place a NULL into the list; then we can be certain the statement will not fail execution.
     * Of course the NULL element, being an unknown value, will never compare to TRUE (as one might suspect)
     */
    public static void appendSafeLiteralGroup(final StringBuilder buf, final Iterator it) {
        appendLiteralGroup(buf, it, null);
    }

    
    public static String safeLiteralGroup(Iterable i) {
        StringBuilder buf = new StringBuilder(128);
        appendSafeLiteralGroup(buf, i);
        return buf.toString();
    }
    
    public static String literalGroup(Iterable i, Class dbType) {
        StringBuilder buf = new StringBuilder(128);
        appendLiteralGroup(buf, i, dbType);
        return buf.toString();
    }
    
    public static void appendLiteralGroup(final StringBuilder buf,
                                          final Iterable i,
                                          final Class dbType) {
        appendLiteralGroup(buf, i.iterator(), dbType);
    }
    
    public static void appendSafeLiteralGroup(final StringBuilder buf, final Iterable i) {
        appendLiteralGroup(buf, i.iterator(), null);
    }

    /**
     * Makes a String representation of the object (which may be null).
     * 
     * @param o
     *          any Java Object, to be turned into a safe for query string
     * @param dbTypeForNull
     *          if the object is Java null, which DB type should be written
     * @return the SQL text
     */
    public static String literal(Object o, Class dbTypeForNull) {
        StringBuilder buf = new StringBuilder(128);
        appendLiteral(buf, o, dbTypeForNull);
        return buf.toString();
    }

    public static void appendLiteral(final StringBuilder buf, final Object o, final Class dbTypeForNull) {
        if (o == null) {
            getDatabaseDelegate().appendNull(buf, dbTypeForNull);
        } else {
            appendNonNullLiteral(buf, o);
        }
    }

    /**
     * Makes a String to represent a non-null value.
     * 
     * @param o
     *          any Java Object that is not null. Only those Java types that can be converted into a
     *          valid SQL literal can be used.
     */
    public static String nonNullLiteral(Object o) {
        StringBuilder buf = new StringBuilder(128);
        appendNonNullLiteral(buf, o);
        return buf.toString();
    }


    public static void appendNonNullLiteral(final StringBuilder buf, final Object o) {
        if (o == null) {
            // Rejected up front so nulls are never silently written; callers wanting NULL use
            // appendLiteral with a type.
            throw new NullPointerException();
        }
        if (o instanceof String) {
            getDatabaseDelegate().appendString(buf, (String) o);
        } else if (o instanceof Date) {
            getDatabaseDelegate().appendDate(buf, (Date) o);
        } else if (o instanceof Number) {
            getDatabaseDelegate().appendNumber(buf, (Number) o);
        } else if (o instanceof ID) {
            final ID id = (ID) o;
            // The ID's type decides the column form: UUID types go out as strings, all others as
            // numbers.
            if (id.getType() instanceof POType.WithUUID) {
                appendLiteralUUID(buf, id);
            } else {
                appendLiteralNumericID(buf, id);
            }
        } else if (o instanceof Boolean) {
            appendLiteral(buf, (Boolean) o);
        } else {
            // Unknown types fail rather than fall back to toString, so nothing unquoted reaches
            // the SQL text.
            throw new IllegalArgumentException("Can't stringify objects of type " + o.getClass().getName() + ".");
        }
    }
    
    /** Converts a {@link Timestamp} into a {@link Date}, or null to null.
     * Precision below a millisecond is dropped.
     */
    public static Date timestampToDate (final Timestamp t) {
        // Goes through getTime, so nanoseconds below the millisecond are lost; 12:00:00.123456789
        // becomes 12:00:00.123.
        return (t == null) ? (null) : (new Date(t.getTime()));
    }
    
    /** Converts a {@link Date} into a {@link Timestamp}.
     */
    public static Timestamp dateToTimestamp (final Date d) {
        return d == null ? null : new Timestamp(d.getTime());
    }
    
    /** Sometimes you need an Integer from a nullable column.
     */
    public static Integer extractInteger(ResultSet rs, int columnIndex) throws SQLException {
        int i = rs.getInt(columnIndex);
        // getInt returns 0 for SQL NULL; wasNull must be checked right after it to tell NULL from
        // a real 0.
        return rs.wasNull() ? null : Integer.valueOf(i);
    }
    
    /**
	 * Sometimes you need an Integer from a nullable column.
	 */
	public static Integer extractInteger(ResultSet rs, String columnName)
			throws SQLException {
		int i = rs.getInt(columnName);
		return rs.wasNull() ? null : Integer.valueOf(i);
	}
    
    /** Converts from byte[] to String, or null to null, using (new String(bytes)).
     */
    public static String bytesToString(byte[] bytes) throws SQLException {
        // Uses the platform default charset, so it matches stringToBytes only on the same JVM
        // settings.
        return bytes == null ? null : new String(bytes);
    }
    
    /** Converts from String to byte[], or null to null, using getBytes().
     */
    public static byte[] stringToBytes(String s) throws SQLException {
        return s == null ? null : s.getBytes();
    }
    
    /** Creates a string literal for a "LIKE" pattern built from the given
     * prefix, expression and suffix, escaped as the database requires.
     */
    public static String likeEscape(final String prefix, final String expr, final String suffix) {
        return getDatabaseDelegate().likeEscape(prefix, expr, suffix);
    }

    /**
     * The SQL operator symbol for string concatenation.
     * E.g. MSSQL uses + and Oracle uses || etc.
     */
    public static String concatenationOperator() {
        return getDatabaseDelegate().concatenationOperator();
    }
    
    protected static IDatabaseDelegate getDatabaseDelegate() {
        return s_delegate;
    }
    
    /** Determines the database type from a connection of the JNDI datasource,
     * defaulting to MSSQL if that fails. */
    private static DatabaseType findDatabaseType() {
        try {
            String jndiDbName = null;
            // The server role picks which datasource name is probed.
            if (TWEnvironment.isPerformanceServer()) {
                jndiDbName = "jdbc/PerformanceDB";
            } else {
                jndiDbName = "jdbc/AlraNoDB";
            }
            Connection c = null;
            try {
                c = getDbConnection( jndiDbName );
                return DatabaseType.fromConnection(c);
            } finally {
                if (c != null) {
                    try {
                        // Commit ends any transaction the metadata read may have opened before the
                        // connection is closed.
                        c.commit();
                    } catch (Exception ignored) {
                        // nothing was changed on this connection
                    }
                    c.close();
                }
            }
        } catch (Exception e) {
            logCat.error("Exception in findDatabaseDelegate", e);
            // Any failure, including a missing datasource, falls back to MSSQL so class loading
            // does not fail.
            logCat.warn( "Couldn't get database type: defaulting to mssql" );
            return DatabaseType.MSSQL;
        }
    }

    

    private static Connection getDbConnection( String jndiDbName ) throws NamingException, SQLException {
        InitialContext initialContext = new InitialContext();
        // The context here is not closed, unlike in JndiConnectionFactory.
        Object o = initialContext.lookup(jndiDbName);
        DataSource datasource = (DataSource) PortableRemoteObject.narrow(o, DataSource.class);
        return datasource.getConnection();
    }
    
    public static byte[] streamToBytes(InputStream in) throws IOException {
        if (in == null) return null;
        return streamToBytes(in,4096);
    }
    
    public static byte[] streamToBytes(InputStream in, int expectedSize) throws IOException {
        // Null in, null out, matching the other converters.
        if (in == null) return null;
        // expectedSize only sizes the initial buffer; larger streams still grow and are read
        // fully.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(expectedSize);
        final byte[] buf = new byte[1024];
        // Loops until read returns -1; a zero-byte read continues the loop.
        for (int read = 0; (read = in.read(buf)) >= 0; )
            baos.write(buf, 0, read);
        return baos.toByteArray();
    }
    
    public static InputStream bytesToStream(byte[] bytes) {
        // Null bytes are not handled here, unlike the other converters.
        return new ByteArrayInputStream(bytes);
    }
    
    public static void setBytes(final int index, PreparedStatement statement, final byte[] bytes) throws SQLException {
        // Postgres is given Types.BINARY for a null, all other databases Types.BLOB, so the null
        // matches each one's binary column type.
        if (bytes != null)
            statement.setBinaryStream(index, new ByteArrayInputStream(bytes), bytes.length);
        else if (QueryUtil.getDatabaseType()==DatabaseType.POSTGRES)
            statement.setNull(index, Types.BINARY);
        else
            statement.setNull(index, Types.BLOB);
    }

    public static void setBinaryStream(final int index, PreparedStatement statement, final InputStream inputStream, final int length) throws IOException, SQLException {
        // The caller keeps ownership of the stream; it is not closed here.
        statement.setBinaryStream(index, inputStream, length);
    } 
}
