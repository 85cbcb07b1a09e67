package com.alvilin.server.core.saxset;

import java.sql.ResultSet;

import org.xml.sax.InputSource;

/**
 * Extension of InputSource for a JDBC result set.  This becomes the input
 * interface to the SAX driver that parses the result set
 */
public class JDBCInputSource extends InputSource {
    /**
     * Kept as given; the reader iterates it, so the cursor is consumed by one parse.
     */
    private ResultSet results;

    /**
     * Constructor
     */
    public JDBCInputSource(ResultSet results) {

        super();
        this.results = results;
    }

    /**
     * Returns the ResultSet associated with this input source
     */
    public ResultSet getResultSet() {
        return results;
    }
}
