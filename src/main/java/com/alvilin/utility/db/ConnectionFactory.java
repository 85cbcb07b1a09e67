package com.alvilin.utility.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Code to get and return JDBC Connections in some way.
 */
public interface ConnectionFactory {

    /**
     * Gets a JDBC Connection. If the ConnectionFactory allows for
     * committing the Connection, the Connection should have 
     * had auto-commit turned off.
     * 
     * @return The Connection to use.
     * @throws SQLException
     */
    Connection getConnection() throws SQLException;
    
    /**
     * For connection factories which lease out connections,
     * returns the connection you got from getConnection.
     * You should call this inside a finally block.
     * 
     * @param c the Connection to return to the pool.
     * @throws SQLException
     */
    void returnConnection(Connection c) throws SQLException;
    
    /**
     * If this returns true, then code will always commit your
     * Connections after use, and rollback on exceptions.
     * If this returns false, then code will neither commit nor
     * rollback your connection. You are require to guarantee it
     * does neither.
     * 
     * @return true if you will allow a Connection to be committed by the connection utility code.
     */
    boolean allowsCommit();

}
