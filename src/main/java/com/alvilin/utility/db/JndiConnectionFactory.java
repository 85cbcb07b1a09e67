package com.alvilin.utility.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

/**
 * Implementation of {@link ConnectionFactory} that gets connections 
 * out of a datasource using the JNDI name of that datasource. The connections handed
 * out by the datasource should be relatively fresh, and they should have auto-commit disabled.
 */
public class JndiConnectionFactory implements ConnectionFactory {

    private String jndiName;
    private DataSource jndiDatasource;
    
    /**
     * Create a new JndiConnectionFactory that gets its connections from 
     * a datasource whose JNDI name is the given string.
     * 
     * @param jndiName JNDI name of a datasource. 
     *        For example, "jdbc/TWLocal" or "jdbc/TWXA".
     */
    public JndiConnectionFactory(String jndiName) {
        // The lookup is deferred to getConnection, so an unknown name fails there, not here.
        this.jndiName = jndiName;
    }

    /**
     * Create a new JndiConnectionFactory that gets its connections from
     * a given datasource.
     * @param jndiDatasource pre-obtained datasource 
     */
    public JndiConnectionFactory(DataSource jndiDatasource) {
        this.jndiDatasource = jndiDatasource;
    }

    public Connection getConnection() throws SQLException {
        try {
            // When built from a name, the datasource is looked up anew on every call and never
            // cached.
            if (jndiDatasource == null) {
                InitialContext initialContext = new InitialContext();
                try {
                    Object o = initialContext.lookup(jndiName);
                    DataSource dataSource = (DataSource) PortableRemoteObject.narrow(o, DataSource.class);
                    return dataSource.getConnection();
                } finally {
                    // The context is closed even when lookup, narrow or getConnection fails.
                    initialContext.close();
                }
            } else {
                return jndiDatasource.getConnection();
            }
        } catch (NamingException e) {
            // NamingException is converted so callers only deal with SQLException; only its text
            // is kept, not the cause.
            throw new SQLException("NamingException in JndiConnectionFactory.getConnection: " + e);
        }
    }

    public void returnConnection(Connection c) throws SQLException {
        // Closing the connection is how it goes back to the datasource's pool.
        c.close();
    }

    public boolean allowsCommit() {
        // Callers using this factory must commit or roll back themselves; DbUtils will do neither.
        return false;
    }

}
