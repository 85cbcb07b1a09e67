/*
 * Builds typed arrays of TWObject records from one of two sources: the rows of a SQL query run on
 * a JNDI data source, or the record children of an XML resultSet element. Both paths resolve the
 * target TWClass, match column names to the class's properties without regard to case, convert
 * each matched value to the property's base type and append one new object per row or record to
 * the array. The SQL path runs inside a TXCommand, binds parameters by position and builds one
 * ColumnToPropertyMapping per matched column, whose value extractor is chosen from the property
 * type on first use. The XML path resolves every property type up front and converts column text
 * with resolvePropertyValue and parseDate.
 */
package com.alvilin.core;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.server.core.TXCommand;
import com.alvilin.utility.EqualityUtils;
import com.alvilin.utility.collections.CollectionBuilder;
import com.alvilin.utility.comparators.NaturalComparator;
import com.alvilin.utility.comparators.NullAwareDelegatingComparator;
import com.alvilin.utility.functions.UnaryFunction;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class TWObjectFactory
{
    private static final Logger logger = Logger.getLogger(TWObjectFactory.class);

    /**
     * Used as the key ordering of the TreeMap in buildColumnValues, so a record's columns are
     * applied in this comparator's order rather than in document order.
     */
    private static final NullAwareDelegatingComparator nullAwareNaturalComparator = new NullAwareDelegatingComparator(new NaturalComparator());

    /**
     * Creates the Alrano variable of the given variableTypeName, populates it from the result of the given
     * SQL executed on the datasource defined by jndiName.
     *
     * @return TWObject representing the variable of type variableTypeName
     *
     * @throws AlraNoException if the type is not a structured type or the query fails
     */
    public static TWObject createFromSql(VersioningContext context, final String variableTypeName, final String jndiName, final String sqlQuery, final ArrayList<Object> params)
            throws AlraNoException
    {
        // The guard skips building the message string when debug logging is off.
        if (logger.isDebugEnabled()) logger.debug("createFromSql(" + variableTypeName + ", " + jndiName + ", " + sqlQuery + "," + params + ")");

        Reference<POType.TWClass> typeRef = ReferenceHelper.findByName(context, POType.TWClass, variableTypeName);
        TWClass clazz = TWClassFactory.getInstance().findByPrimaryKey(context, typeRef);

        // Only a structured type has named properties that columns can map onto, so other types
        // are rejected before any connection is opened.
        if (!clazz.isComplexType())
            throw new AlraNoException("Variable type " + variableTypeName + " is not a structured type");

        return createFromSql(clazz, jndiName, sqlQuery, params);
    }


    /**
     * Creates a TWObject of the given class <code>clazz</code>, populates it from the result of the
     * given SQL executed on the datasource defined by <code>jndiName</code>.
     *
     * @return TWObject representing the variable of type <code>clazz</code>
     *
     * @throws AlraNoException if the query fails
     */
    public static TWObject createFromSql(final TWClass clazz, final String jndiName, final String sqlQuery, final ArrayList<Object> params)
            throws AlraNoException
    {
        // The array is created outside the command and filled by the anonymous class through the
        // captured variable; the command itself returns null, so the result reaches the caller
        // only through obj once execute has finished.
        final TWObject obj = TWObject.newTypedArray(clazz);

        TXCommand<Object> command =
            new TXCommand<Object>() {
                protected Object doInTransaction() throws AlraNoException {
                    try {
                        // The nested try/finally blocks close the statement first, then commit and
                        // close the connection, even when binding or reading fails part way.
                        Connection connection = getConnection(jndiName);

                        try {
                            PreparedStatement statement = connection.prepareStatement(sqlQuery);

                            try {
                                // JDBC parameters are 1-based, so idx is incremented before use:
                                // params ["a", 5.0] bind setString(1, "a") then setDouble(2, 5.0).
                                // An empty list binds nothing; a null list throws
                                // NullPointerException, which the outer catch converts.
                                int idx = 0;
                                for (Iterator iter = params.iterator(); iter.hasNext();) {
                                    Object o = iter.next();
                                    idx++;
                                    addParamToPreparedStatement(o, statement, idx);
                                }

                                ResultSet rs = statement.executeQuery();

                                // The column-to-property mapping is worked out once per query from
                                // the metadata, not once per row.
                                List<ColumnToPropertyMapping> propertiesToPopulate =
                                    calculatePropertiesToPopulate(clazz.getVersioningContext(), clazz.getDefinition().getProperties(), rs.getMetaData());

                                // Each row becomes a new object in which only mapped columns are
                                // set; an empty result set yields an empty array.
                                while (rs.next()) {
                                    TWObject entry = TWObject.newObject(clazz);
                                    for (int j = 0; j < propertiesToPopulate.size(); j++) {
                                        ColumnToPropertyMapping property = propertiesToPopulate.get(j);
                                        TWClass twPropertyClass = getTWClassForProperty(entry, property.getPropertyName());
                                        entry.setPropertyValue(property.getPropertyName(), property.getValue(rs), twPropertyClass);
                                    }
                                    obj.addArrayData(entry);
                                }
                            }
                            finally {
                                statement.close();
                            }
                        }
                        finally {
                            // A failing commit is ignored so that close still runs; the commit
                            // also runs when reading failed.
                            try {
                                connection.commit();
                            }
                            catch (Exception x) {
                            }
                            connection.close();
                        }
                        return null;

                    }
                    catch (Exception e) {
                        // Any failure, including SQLException, NamingException text and runtime
                        // exceptions, leaves as AlraNoException.
                        throw AlraNoException.asAlraNoException(e);
                    }
                }

                // Lives as long as this command instance, so each property's class is looked up
                // once however many rows the query returns.
                private Map<String, TWClass> propertyClasses = new HashMap<String, TWClass>();

                private TWClass getTWClassForProperty(TWObject entry, String propertyName) throws AlraNoException
                {
                    TWClass result = propertyClasses.get(propertyName);
                    if (result == null) {
                        TWClassProperty property = entry.getDeclaredPropertyByName(propertyName);
                        // The class comes from the entry's declared property, looked up in the
                        // owning class's versioning context.
                        result = TWClassFactory.getInstance().findByPrimaryKey(clazz.getVersioningContext(), property.getClassRef());
                        propertyClasses.put(propertyName, result);
                    }
                    return result;
                }
            };
        try {
            command.execute();
        }
        catch (Exception e) {
            // Failures surfacing from execute are converted again, so callers see only
            // AlraNoException.
            throw AlraNoException.asAlraNoException(e);
        }

        return obj;
    }


    /**
     * Chooses the setter from the runtime type. Any Date subclass, such as Timestamp, is bound
     * through java.sql.Date built from its millisecond value. Types with no branch, such as
     * Integer or Long, are bound as their toString text, so 42 becomes the string "42".
     */
    protected static void addParamToPreparedStatement(Object o, PreparedStatement statement, int index) throws SQLException
    {
        if (logger.isDebugEnabled()) logger.debug("type of parameter to add is " + (o != null ? o.getClass().toString() : "<null>"));

        if (o instanceof String) {
            statement.setString(index, (String)o);
        }
        else if (o instanceof Boolean) {
            statement.setBoolean(index, (Boolean)o);
        }
        else if (o instanceof Double) {
            statement.setDouble(index, (Double)o);
        }
        else if (o instanceof Date) {
            statement.setDate(index, new java.sql.Date(((Date)o).getTime()));
        }
        else if (o == null) {
            // A null parameter is always bound as a VARCHAR null, whatever the column's actual
            // type.
            statement.setNull(index, Types.VARCHAR);
        }
        else {
            statement.setString(index, o.toString());
        }
    }


    /**
     * Matches result columns to properties by upper-cased name. Properties whose names differ only
     * by case collapse to one key, and the last one wins. Removing a matched key makes the first
     * column win when names repeat: for columns "Name" then "NAME", only column 1 is mapped and
     * column 2 is logged as unmatched.
     */
    private static List<ColumnToPropertyMapping> calculatePropertiesToPopulate(VersioningContext propertyVersioningContext,
                                                                               List<TWClassProperty> properties,
                                                                               ResultSetMetaData metadata) throws SQLException
    {
        Map<String, TWClassProperty> possibleProperties = new HashMap<String, TWClassProperty>(properties.size());
        for (int i = 0; i < properties.size(); i++) {
            TWClassProperty property = properties.get(i);
            possibleProperties.put(property.getName().toUpperCase(), property);
        }

        List<ColumnToPropertyMapping> propertiesToPopulate = new ArrayList<ColumnToPropertyMapping>(properties.size());

        // Metadata column indexes run from 1 to getColumnCount inclusive.
        int cols = metadata.getColumnCount();
        for (int i = 1; i <= cols; i++) {
            String columnName = metadata.getColumnName(i);
            String upperCaseColumnName = columnName.toUpperCase();
            if (possibleProperties.containsKey(upperCaseColumnName)) {
                TWClassProperty property = possibleProperties.get(upperCaseColumnName);
                // The original column name is kept because the extractors later read values by
                // name, not by index.
                propertiesToPopulate.add(new ColumnToPropertyMapping(
                        columnName,
                        propertyVersioningContext,
                        property,
                        metadata,
                        i));
                possibleProperties.remove(upperCaseColumnName);
            }
            else {
                if (logger.isDebugEnabled())
                    logger.debug("calculatePropertiesToPopulate - no property found matching column name " + columnName);
            }
        }

        // Properties left in the map had no column, so the rows leave them as newObject set them.
        if (logger.isDebugEnabled()) {
            if (!possibleProperties.isEmpty()) {
                for (TWClassProperty property : possibleProperties.values()) {
                    logger.debug("calculatePropertiesToPopulate - no column found for property " + property.getName());
                }
            }
        }

        return propertiesToPopulate;
    }


    /**
     * Obtain a JDBC database connection.
     *
     * @param jndiName Name of data source in JNDI tree.
     *
     * @return database connection
     */
    public static Connection getConnection(String jndiName) throws SQLException
    {
        try {
            // A new InitialContext is created on every call; nothing is cached between
            // connections.
            InitialContext initialContext = new InitialContext();
            Object object = initialContext.lookup(jndiName);
            // narrow checks that the looked-up object can be treated as a DataSource and throws
            // ClassCastException if it cannot.
            DataSource dataSource = (DataSource)PortableRemoteObject.narrow(object, DataSource.class);
            return dataSource.getConnection();
        }
        catch (NamingException e) {
            // The naming failure appears only as text in the message, together with the JNDI name.
            throw new SQLException("NamingException in TWObjectFactory.getConnection(" + jndiName + ") " + e);
        }
    }

    /**
     * Create a TWObject from an XML element that represents a <code>resultSet</code>.
     *
     * @param context Versioning context to use while looking up classes.
     * @param variableTypeName the fully qualified class name of the output variable
     * @param xml XML element containing the <code>resultSet</code> details
     *
     * @return TWObject representing the variable of type <code>variableTypeName</code>
     *
     * @throws AlraNoException on AlraNo errors
     */
    public static TWObject createFromXmlElement(VersioningContext context, String variableTypeName, Element xml)
            throws AlraNoException
    {
        if (logger.isDebugEnabled()) logger.debug("createFromXmlElement(" + variableTypeName + ", " + xml + ")");

        // Unlike the SQL path, this one does not check that the type is structured before building
        // the array.
        Reference<POType.TWClass> typeRef = ReferenceHelper.findByName(context, POType.TWClass, variableTypeName);

        TWClass clazz = TWClassFactory.getInstance().findByPrimaryKey(context, typeRef);

        return createFromXmlElement(clazz, xml);
    }


    /**
     * Create a TWObject from an XML element that represents a <code>resultSet</code>.
     *
     * @param clazz TWClass representing the variable type
     * @param xml XML element containing the <code>resultSet</code> details
     *
     * @return TWObject representing the variable of type <code>clazz</code>
     *
     * @throws AlraNoException on AlraNo errors
     */
    public static TWObject createFromXmlElement(TWClass clazz, Element xml) throws AlraNoException
    {
        final TWObject obj = TWObject.newTypedArray(clazz);

        // Keyed by the value the function returns, the upper-cased property name, so column names
        // can match in any case.
        Map<String, TWClassProperty> propertiesByName =
            CollectionBuilder.buildMap(clazz.getDefinition().getProperties(), new UnaryFunction() {
                    public Object execute(Object o) {
                        return ((TWClassProperty)o).getName().toUpperCase();
                    }
                });

        // Every property type is resolved before any record is read. This map is keyed by the
        // original property name, which is why the lookup below uses classProp.getName().
        Map<String, TWClass> propertyTypes = buildTypeMap(clazz.getVersioningContext(), propertiesByName.values());

        // This check runs after the class and property types have been resolved. A wrong root
        // element throws IllegalStateException, not AlraNoException.
        assertion("XML Element must be a <resultSet>",
                  EqualityUtils.objectsEqual("resultSet", xml.getName()));

        // Only direct record children are read and other children are ignored; with no records,
        // the result is an empty array.
        for (Iterator it = xml.getChildren("record").iterator(); it.hasNext();) {
            Element child = (Element)it.next();
            TWObject thisObject = TWObject.newObject(clazz);

            // Columns are keyed by their name attribute; a column with no name is dropped, and a
            // repeated name keeps the last text seen.
            Map<String, String> columnValues = buildColumnValues(child.getChildren("column"), "name");

            for (Map.Entry<String, String> entry : columnValues.entrySet()) {
                String columnName = entry.getKey();
                // properties are keyed by their upper-case names
                TWClassProperty classProp = propertiesByName.get(columnName.toUpperCase());
                // Columns with no matching property are skipped, and properties with no column
                // keep whatever newObject gave them.
                if (classProp != null) {
                    String valueString = entry.getValue();
                    thisObject.setPropertyValue(classProp.getName(), resolvePropertyValue(valueString, propertyTypes.get(classProp.getName())));
                }
            }

            obj.addArrayData(thisObject);
        }

        return obj;
    }


    /**
     * Sized so the expected entries fit without rehashing. There is one class lookup per property,
     * and a repeated property name keeps the later type.
     */
    private static Map<String, TWClass> buildTypeMap(VersioningContext propertyVersioningContext, Collection<TWClassProperty> properties)
            throws AlraNoException
    {
        Map<String, TWClass> map = new HashMap<String, TWClass>(properties.size() * 2 + 1);
        for (TWClassProperty property : properties) {
            TWClass type = TWClassFactory.getInstance().findByPrimaryKey(propertyVersioningContext, property.getClassRef());
            map.put(property.getName(), type);
        }
        return map;
    }


    /**
     * A null string gives null for every type. Decimal text becomes a Float and integer text an
     * Integer, with "" giving null, so "1.5" becomes 1.5f while "abc" throws
     * NumberFormatException. Boolean accepts T, TRUE, F or FALSE in any case, so "t" becomes TRUE
     * and "no" gives null. Every other type keeps the string as it is.
     */
    private static Object resolvePropertyValue(String stringValue, TWClass type)
    {
        if (stringValue == null) return null;

        // Date and time properties share the same parsing.
        if (type.isBaseTypeDate() || type.isBaseTypeTime()) {
            return parseDate(stringValue);
        }
        else if (type.isBaseTypeDecimal()) {
            return (stringValue.length() == 0 ? null : Float.valueOf(stringValue));
        }
        else if (type.isBaseTypeInteger()) {
            return (stringValue.length() == 0 ? null : Integer.valueOf(stringValue));
        }
        else if (type.isBaseTypeBoolean()) {
            if ("T".equalsIgnoreCase(stringValue) || "TRUE".equalsIgnoreCase(stringValue))
                return Boolean.TRUE;
            else if ("F".equalsIgnoreCase(stringValue) || "FALSE".equalsIgnoreCase(stringValue))
                return Boolean.FALSE;
            return null;
        }
        else {
            return stringValue;
        }
    }


    /**
     * Tried in list order. DateFormat.parse reads from the start of the string and ignores
     * trailing text, so the pattern with milliseconds comes first; otherwise a value carrying
     * milliseconds would match the seconds-only pattern and lose them.
     */
    private static final List dateFormats =
       Arrays.asList(new DateFormat[]{
           new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"),
           new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
       });

    /**
     * Synchronized because the shared SimpleDateFormat instances are not safe for concurrent use.
     * Text that no pattern accepts, including the empty string, logs a warning and gives null.
     */
    private static synchronized Date parseDate(String dateString)
    {
        for (Iterator it = dateFormats.iterator(); it.hasNext();) {
            DateFormat df = (DateFormat)it.next();
            try {
                return df.parse(dateString);
            }
            catch (Exception e) {
                // try the next format...
            }
        }
        logger.warn("Couldn't parse date '" + dateString + "'");
        return null;
    }


    /**
     * Builds a name-to-text map from the given elements, keyed by the named attribute; elements
     * without that attribute are left out.
     */
    private static Map<String, String> buildColumnValues(List elements, String keyAttributeName)
    {
        Map<String, String> map = new TreeMap<String, String>(nullAwareNaturalComparator);

        for (Iterator it = elements.iterator(); it.hasNext();) {
            Element elt = (Element)it.next();
            String key = elt.getAttributeValue(keyAttributeName);
            if (key != null)
                map.put(key, elt.getText());
        }

        return map;
    }


    private static void assertion(String description, boolean ok)
    {
        // The exception is unchecked, so it passes through the AlraNoException throws clause
        // unchanged.
        if (!ok) throw new IllegalStateException(description);
    }


    /**
     * One instance per matched column. It records the column's JDBC type when it is built, because
     * the string extractor needs that type to decide whether to read a BLOB.
     */
    private static class ColumnToPropertyMapping
    {
        private final String columnName;
        private final VersioningContext propertyVersioningContext;
        private final TWClassProperty property;
        /**
         * Created on the first getValue call and reused for every later row of the same query.
         */
        private ResultSetValueExtractor valueExtractor;
        private int columnDBType;

        public ColumnToPropertyMapping(String columnName,
                                       VersioningContext propertyVersioningContext,
                                       TWClassProperty property,
                                       ResultSetMetaData metadata,
                                       int cols) throws SQLException
        {
            this.columnName = columnName;
            this.propertyVersioningContext = propertyVersioningContext;
            this.property = property;
            // Here cols is the 1-based index of this column, not a column count.
            this.columnDBType = metadata.getColumnType(cols);
        }


        public String getColumnName()
        {
            return this.columnName;
        }


        public String getPropertyName()
        {
            return this.property.getName();
        }


        public Object getValue(ResultSet rs) throws SQLException, AlraNoException
        {
            return getValueExtractor().getValue(rs);
        }


        private ResultSetValueExtractor getValueExtractor() throws AlraNoException
        {
            if (this.valueExtractor == null) {
                // The class lookup happens only on the first row; if the query returns no rows, it
                // never runs.
                TWClass propertyClass = TWClassFactory.getInstance().findByPrimaryKey(this.propertyVersioningContext, property.getClassRef());

                if (propertyClass.isBaseTypeDate()) {
                    // Date and time properties both use the timestamp-based extractor, which keeps
                    // the time of day.
                    this.valueExtractor = new DateValueExtractor(this.columnName);
                }
                else if (propertyClass.isBaseTypeTime()) {
                    this.valueExtractor = new DateValueExtractor(this.columnName);
                }
                else if (propertyClass.isBaseTypeDecimal()) {
                    this.valueExtractor = new DecimalValueExtractor(this.columnName);
                }
                else if (propertyClass.isBaseTypeInteger()) {
                    this.valueExtractor = new IntegerValueExtractor(this.columnName);
                }
                else if (propertyClass.isBaseTypeSelection()) {
                    // selections are read as plain strings
                    this.valueExtractor = new StringValueExtractor(this.columnName, this.columnDBType);
                }
                else if (propertyClass.isBaseTypeBoolean()) {
                    this.valueExtractor = new BooleanValueExtractor(this.columnName);
                }
                else {
                    // Every other base type, including complex types, is read as a string.
                    this.valueExtractor = new StringValueExtractor(this.columnName, this.columnDBType);
                }
            }
            return this.valueExtractor;
        }


        public String toString()
        {
            return new StringBuilder().append("ColumnToPropertyMapping(columnName='")
                           .append(this.columnName).append("', ")
                           .append("property='").append(this.property).append("')")
                           .toString();
        }

    }


    /**
     * Extractors read by column name, so when names repeat the driver returns the first column of
     * that name.
     */
    private static abstract class ResultSetValueExtractor
    {
        private final String columnName;

        public ResultSetValueExtractor(String columnName)
        {
            this.columnName = columnName;
        }

        protected String getColumnName()
        {
            return this.columnName;
        }

        protected abstract Object getValue(ResultSet rs) throws SQLException;
    }


    private static class StringValueExtractor extends ResultSetValueExtractor
    {
        private int columnDBType;

        public StringValueExtractor(String columnName, int columnDBType)
        {
            super(columnName);
            this.columnDBType = columnDBType;
        }

        /**
         * BLOB, CLOB and LONGVARBINARY columns are read through getBlob. A null blob, or a driver
         * error, falls through to getString, which returns null for SQL NULL.
         */
        protected Object getValue(ResultSet rs) throws SQLException
        {
            try {
                if (this.columnDBType == Types.BLOB ||
                    this.columnDBType == Types.CLOB ||
                    this.columnDBType == Types.LONGVARBINARY) {
                    Blob blob = rs.getBlob(getColumnName());
                    if (blob != null) {
                        // Blob positions start at 1, so the whole blob is read from position 1 for
                        // its full length.
                        return getBlobString(blob.getBytes(1, (int)blob.length()));
                    }
                }
            }
            catch (SQLException e) {
                // some JDBC drivers can't read BLOBs; fall back to reading the column as a string
                logger.debug("BLOB may not be supported by JDBC driver", e);
            }
            return rs.getString(getColumnName());
        }
    }


    /**
     * Returns the bytes as text unless a control character other than tab, newline or carriage
     * return appears. For example, "A" followed by a newline comes back as that text, while "A"
     * followed by a zero byte comes back Base64 encoded inside "BASE64[...]"; an empty array gives
     * "".
     */
    private static String getBlobString(byte[] bytes)
    {
        for (int i = 0; i < bytes.length; i++) {
            // Bytes are signed, so they are masked to 0-255 first and values of 128 and above do
            // not pass this test. Any byte other than newline, carriage return or tab that falls
            // below 32 makes the whole value Base64 encoded.
            if ((bytes[i] & 0xFF) < 32 && // non-printing character
                bytes[i] != '\n' &&
                bytes[i] != '\r' &&
                bytes[i] != '\t') {
                return "BASE64[" + StringUtils.encodeBase64(bytes) + "]";
            }
        }
        // Decoded with the platform default charset.
        return new String(bytes);
    }


    private static class DateValueExtractor extends ResultSetValueExtractor
    {
        public DateValueExtractor(String columnName)
        {
            super(columnName);
        }

        protected Object getValue(ResultSet rs) throws SQLException
        {
            // getTimestamp keeps the time of day, and the value is returned as a plain Date built
            // from its milliseconds.
            Timestamp ts = rs.getTimestamp(getColumnName());
            return (ts == null ? null : new Date(ts.getTime()));
        }
    }


    private static class DecimalValueExtractor extends ResultSetValueExtractor
    {
        public DecimalValueExtractor(String columnName)
        {
            super(columnName);
        }

        protected Object getValue(ResultSet rs) throws SQLException
        {
            // getDouble returns 0 for SQL NULL, so wasNull, called straight after, separates a
            // real zero from NULL.
            double d = rs.getDouble(getColumnName());
            return rs.wasNull() ? null : Double.valueOf(d);
        }
    }


    private static class IntegerValueExtractor extends ResultSetValueExtractor
    {
        public IntegerValueExtractor(String columnName)
        {
            super(columnName);
        }

        protected Object getValue(ResultSet rs) throws SQLException
        {
            // As with decimals, wasNull must follow getInt directly for a NULL to come back as
            // null rather than 0.
            int i = rs.getInt(getColumnName());
            return rs.wasNull() ? null : Integer.valueOf(i);
        }
    }


    private static class BooleanValueExtractor extends ResultSetValueExtractor
    {
        public BooleanValueExtractor(String columnName)
        {
            super(columnName);
        }

        protected Object getValue(ResultSet rs) throws SQLException
        {
            // Read as text so character columns work. Only T or TRUE, in any case, give TRUE; any
            // other non-null value, such as "Y" or "1", gives FALSE. This differs from the XML
            // path, where unknown text gives null.
            String value = rs.getString(getColumnName());
            if (value == null) return null;

            if ("T".equalsIgnoreCase(value) ||
                "TRUE".equalsIgnoreCase(value))
                return Boolean.TRUE;
            return Boolean.FALSE;
        }
    }

}
