package com.alvilin.utility.db;

import com.alvilin.core.Registry;
import com.alvilin.server.RegistryConstants;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Implementation of {@link ConnectionFactory} that gets connections out of a
 * JDBC {@link DataSource} that has been registered in the AlraNo
 * {@link Registry}.
 */
public class SpringConnectionFactory implements ConnectionFactory {

	/**
	 * Each constant names a registry key for a DataSource; the key decides which datasource is
	 * fetched.
	 */
	public static enum DatasourceType {
		Default(RegistryConstants.JDBC_DATASOURCE),
		ProcessServer(Registry.Key.create("procSvrDataSource", DataSource.class)),
		PerformanceServer(Registry.Key.create("perfSvrDataSource", DataSource.class));

		/**
		 * Read only by the constructor through type.key.
		 */
		private Registry.Key<DataSource> key;

		DatasourceType(Registry.Key<DataSource> key) {
			this.key = key;
		}
	}

	private DataSource dataSource;

	/**
	 * Creates a new instance of {@link SpringConnectionFactory}.
	 *
	 * @param dataSource
	 *            the registry key of the datasource to connect to
	 */
	public SpringConnectionFactory(
			Registry.Key<DataSource> dataSource) {
		// The registry is read once at construction; later registry changes do not affect this
		// instance, and a missing entry only shows up on getConnection.
		this.dataSource = Registry.getInstance().getObject(dataSource);
	}

	/**
	 * Creates a new instance of {@link SpringConnectionFactory}.
	 *
	 * @param type
	 *            The general type of datasource needed to connect to.
	 */
	public SpringConnectionFactory(DatasourceType type) {
		// Delegates to the key constructor, so all lookups go through one path.
		this(type.key);
	}

	/**
	 * Creates a new instance of {@link SpringConnectionFactory} & connect to a
	 * {@link DatasourceType#Default default} datasource.
	 */
	public SpringConnectionFactory() {
		// With no argument the Default key, RegistryConstants.JDBC_DATASOURCE, is used.
		this(DatasourceType.Default);
	}

	/* (non-Javadoc)
	 * @see com.alvilin.utility.db.ConnectionFactory#getConnection()
	 */
	public Connection getConnection() throws SQLException {
		// Each call asks the datasource for a new connection; nothing is held by this factory.
		return dataSource.getConnection();
	}

	/* (non-Javadoc)
	 * @see com.alvilin.utility.db.ConnectionFactory#returnConnection(java.sql.Connection)
	 */
	public void returnConnection(Connection c) throws SQLException {
		// Closing returns the connection to its datasource; it must not be used afterwards.
		c.close();
	}

	/* (non-Javadoc)
	 * @see com.alvilin.utility.db.ConnectionFactory#allowsCommit()
	 */
	public boolean allowsCommit() {
		// Commit and rollback are left to the caller or the surrounding transaction; DbUtils will
		// do neither with these connections.
		return false;
	}
}
