package com.alvilin.server.core;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.utility.io.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.LobRetrievalFailureException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

/**
 * Utility class to help with ResultSet extraction.
 */
public class RowMappers {

    /**
     * Private: this class only offers static helpers.
     */
    private RowMappers() {
        super();
    }

    /**
     * Returns a row mapper that extracts the integer value of the column by index.
     */
    public static ParameterizedRowMapper<Integer> intExtractor(final int columnIndex) {
        return new ParameterizedRowMapper<Integer>() {
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                return rs.getInt(columnIndex);
            }
        };
    }

    /**
     * Returns a row mapper that extracts the integer value of the column by name.
     */
    public static ParameterizedRowMapper<Integer> intExtractor(final String columnName) {
        return new ParameterizedRowMapper<Integer>() {
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                return rs.getInt(columnName);
            }
        };
    }

    /**
     * Returns a row mapper that extracts the long value of the column by index.
     */
    public static ParameterizedRowMapper<Long> longExtractor(final int columnIndex) {
        return new ParameterizedRowMapper<Long>() {
            public Long mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                return rs.getLong(columnIndex);
            }
        };
    }

    /**
     * Returns a row mapper that extracts the long value of the column by name.
     */
    public static ParameterizedRowMapper<Long> longExtractor(final String columnName) {
        return new ParameterizedRowMapper<Long>() {
            public Long mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                return rs.getLong(columnName);
            }
        };
    }

    /**
     * Returns a row mapper that extracts the BigDecimal value of the
     * column by index.
     */
    public static ParameterizedRowMapper<BigDecimal> bigDecimalExtractor(final int columnIndex) {
        return new ParameterizedRowMapper<BigDecimal>() {
            public BigDecimal mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                return rs.getBigDecimal(columnIndex);
            }
        };
    }

    /**
     * Returns a row mapper that extracts the BigDecimal value of the
     * column by name.
     */
    public static ParameterizedRowMapper<BigDecimal> bigDecimalExtractor(final String columnName) {
        return new ParameterizedRowMapper<BigDecimal>() {
            public BigDecimal mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                return rs.getBigDecimal(columnName);
            }
        };
    }

    /**
     * Returns a row mapper that extracts the String value of the
     * column by index.
     */
    public static ParameterizedRowMapper<String> stringExtractor(final int columnIndex) {
        return new ParameterizedRowMapper<String>() {
            public String mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                return rs.getString(columnIndex);
            }
        };
    }

    /**
     * Returns a row mapper that extracts the String value of the
     * column by name.
     */
    public static ParameterizedRowMapper<String> stringExtractor(final String columnName) {
        return new ParameterizedRowMapper<String>() {
            public String mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                return rs.getString(columnName);
            }
        };
    }

    /**
     * Returns a row mapper that reads the specified column as a binary
     * stream and converts its contents to a String using UTF-8.
     */
    public static ParameterizedRowMapper<String> stringFromBinaryStreamExtractor(final int columnIndex) {
        return new ParameterizedRowMapper<String>() {
            public String mapRow(ResultSet rs, int rowNum) throws SQLException {
                try {
                    // An IOException is wrapped in Spring's LobRetrievalFailureException, so
                    // callers only have to deal with data access exceptions.
                    return bytesToString(streamToBytes(rs.getBinaryStream(columnIndex)));
                }
                catch (IOException ioe) {
                    throw new LobRetrievalFailureException("Exception converting binary stream to string", ioe);
                }
            }
        };
    }

    /**
     * Variant of {@link #stringFromBinaryStreamExtractor(int)} where a column name is given instead of a column index.
     */
    public static ParameterizedRowMapper<String> stringFromBinaryStreamExtractor(final String columnName) {
        return new ParameterizedRowMapper<String>() {
            public String mapRow(ResultSet rs, int rowNum) throws SQLException {
                try {
                    return bytesToString(streamToBytes(rs.getBinaryStream(columnName)));
                }
                catch (IOException ioe) {
                    throw new LobRetrievalFailureException("Exception converting binary stream to string", ioe);
                }
            }
        };
    }

    /**
     * Returns a row mapper that extracts the ID value of the
     * column by index.
     */
    public static <T extends POType<T>> ParameterizedRowMapper<ID<T>> typedIdExtractor(final T type, final int columnIndex) {
        if(type instanceof POType.WithNumericID) {
            return new ParameterizedRowMapper<ID<T>> () {
                public ID<T> mapRow(ResultSet rs, int rowNum) throws SQLException
                {
                    return ID.get((POType.WithNumericID)type, rs.getBigDecimal(columnIndex));
                }
            };

        }
        return new ParameterizedRowMapper<ID<T>> () {
            public ID<T> mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                return ID.get((POType.WithUUID)type, rs.getString(columnIndex));
            }
        };
    }

    /**
     * Returns a row mapper that extracts the numeric ID value of the
     * column by name.
     */
    public static <T extends POType.WithNumericID<T>> ParameterizedRowMapper<ID<T>> typedIdExtractor(final T type, final String columnName) {
        return new ParameterizedRowMapper<ID<T>> () {
            public ID<T> mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                return ID.get(type, rs.getBigDecimal(columnName));
            }
        };
    }

    /**
     * Converts a byte array to a UTF-8 encoded string.
     *
     * @param bytes The bytes to convert to string.
     *
     * @return The resulting string (UTF-8 encoding is enforced), or null if
     * <code>bytes</code> is null.
     */
    public static String bytesToString(final byte[] bytes) {
        try {
            return bytesToString(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException uee) { // should not happen since UTF-8 is guaranteed to be supported
            throw new RuntimeException(uee);
        }
    }

    /**
     * Converts a byte array to a string with the given encoding.
     *
     * @param bytes The bytes to convert to string.
     * @param encodingName The name of the encoding to use to convert the bytes
     * into a string, e.g. "UTF-8".
     *
     * @return The resulting string (or null if <code>bytes</code> is null).
     *
     * @throws UnsupportedEncodingException if the <code>encodingName</code>
     * is not supported by the platform.
     */
    public static String bytesToString(final byte[] bytes, final String encodingName)
        throws UnsupportedEncodingException
    {
        if (bytes == null) {
            return null;
        }
        return new String(bytes, encodingName);
    }

    /**
     * Converts an input stream into a byte array.
     *
     * @param in The stream to read and convert.
     *
     * @return The resulting byte array.
     *
     * @throws IOException if there's a problem reading from the input stream.
     */
    public static byte[] streamToBytes(final InputStream in) throws IOException {
        return IoUtils.streamToBytes(in);
    }
}
