package com.alvilin.utility.db;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.CommonConfig;
import com.alvilin.server.core.TXCommand;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

/**
 * <code>DbUtils</code> provides some higher-level functionality than
 * {@link QueryUtil}, and provides a place to put common code using
 * {@link Connection}s and {@link ConnectionFactory}, etc.
 */
public class DbUtils {

	private static final CommonConfig config =
		TWConfiguration.getInstance().getCommon();

	private DbUtils() {}

	/**
	 * A generalization of a function that maintains and commits a {@link Connection}
	 * given a {@link ConnectionFactory}. This is used with
	 * {@link DbUtils#executeWithConnection(ConnectionFactory, ConnectionExecuteFunction)}
	 * to make a function that is more general and allows for checked exceptions as well.
	 */
	public static interface ConnectionExecuteFunction<T> {
		T execute(Connection conn) throws SQLException, AlraNoException;
	}

	/**
	 * Get a connection from the given factory, execute the given function on that connection,
	 * commit the connection (if the given factory allows committing), and return the connection
	 * to the factory.
	 *
	 * @param cf an object that will provide a connection to operate on
	 * @param f a function to be executed using the provided connection cf
	 * @return the object computed in the function f
	 * @throws SQLException or AlraNoException if anything in f should throw
	 */
	public static <T> T executeWithConnection(final ConnectionFactory cf, final ConnectionExecuteFunction<T> f) throws SQLException, AlraNoException {
		// Starts true so that any exception from getConnection's caller code or from f leaves it
		// set, and the finally block rolls back instead of committing.
		boolean needRollback = true;
		Connection c = cf.getConnection();
		try {
			// If f throws, needRollback stays true; the exception still propagates after cleanup.
			T t = f.execute(c);
			// Cleared only after f returns normally, so commit happens only on success.
			needRollback = false;
			return t;
		} finally {
			// Guards against a factory that hands back null; then there is nothing to roll back or
			// return.
			if (c != null) {
				try {
					// Factories returning false must never see commit or rollback here; the
					// connection is returned untouched.
					if (cf.allowsCommit()) {
						if (needRollback) {
							c.rollback();
						} else {
							c.commit();
						}
					}
				} finally {
					// Runs last, after commit or rollback, because the connection must not be used
					// once returned.
					cf.returnConnection(c);
				}
			}
		}
	}

	/**
	 * Execute the given function within a transaction, without retrying on deadlocks.
	 * 
	 * See {@link DbUtils#executeInTransaction(ConnectionFactory, int, ConnectionExecuteFunction)}
	 */
	public static <T> T executeInTransaction(final ConnectionFactory cf, final ConnectionExecuteFunction<T> f) throws AlraNoException {
		return executeInTransaction(cf, 0, f);
	}

	/**
	 * Execute the given function within a transaction, allowing a certain number of retries in the event of deadlocks.
	 * Although the execution may be retried on deadlocks, it will not necessarily be driven to completion;
	 * this depends on the given ConnectionFactory.
	 */
	public static <T> T executeInTransaction(final ConnectionFactory cf, final int retriesOnDeadlock, final ConnectionExecuteFunction<T> f) throws AlraNoException {
		// The work runs inside a TXCommand so deadlock retries re-run the whole
		// executeWithConnection, getting a fresh connection each attempt.
		return new TXCommand<T>() {
			protected T doInTransaction() throws AlraNoException {
				try {
					return DbUtils.executeWithConnection(cf, f);
				} catch (SQLException se) {
					// Wraps SQLException so callers see only AlraNoException, as the signature
					// requires.
					throw AlraNoException.asAlraNoException(se);
				}
			}
		}.executeInDeadlockRetryLoop(retriesOnDeadlock);
	}

	/**
	 * Get the current date based on the current date as reported by the database.
	 *
	 * @param cf the <code>ConnectionFactory</code> used to get a connection for the query
	 * @throws AlraNoException
	 */
	public static Date getCurrentDbTime(final ConnectionFactory cf) throws AlraNoException {
		// Uses zero deadlock retries; the query only reads.
		return executeInTransaction(cf, new ConnectionExecuteFunction<Date>() {
			public Date execute(Connection c) throws SQLException {
				return getCurrentDbTime(c);
			}
		});
	} 

	/**
	 * Caller owns the connection; this neither commits nor closes it, only the statement and
	 * result set it creates.
	 */
	public static Date getCurrentDbTime(Connection c) throws SQLException {
		Statement st = null;
		ResultSet rs = null;
		try {
			st = c.createStatement();
			rs = st.executeQuery(config.getUtilsCurrentTimeQuery());
			// Only the first row's first column is read; any further rows are ignored.
			if (rs.next()) {
				return QueryUtil.timestampToDate(rs.getTimestamp(1));
			}
			// An empty result is treated as an error rather than returning null.
			throw new SQLException("Current date query returned no rows.");
		} finally {
			// Result set is closed before its statement.
			if (rs != null) {
				rs.close();
			}
			if (st != null) {
				st.close();
			}
		}
	}

	/**
	 * Closes a connection quietly, not propagating any SQL exceptions that result.
	 *
	 * @param connection The connection to close.  May be null.
	 */
	public static void closeQuietly(Connection connection) {
		try {
			if (connection != null) {
				try {
					// Commits before closing so pending work is not lost; a failed commit is
					// swallowed and close is still attempted.
					connection.commit();
				} catch (Exception e) {
					// ignore any failure to commit
				}
				connection.close();
			}
		} catch (SQLException ex) {
			// ignore
		}
	}

	/**
	 * Closes a statement quietly, not propagating any SQL exceptions that result.
	 *
	 * @param statement The statement to close.  May be null.
	 */
	public static void closeQuietly(Statement statement) {
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException ex) {
			// ignore
		}
	}

	/**
	 * Closes a result set quietly, not propagating any SQL exceptions that result.
	 *
	 * @param rs the result set to close.  May be null.
	 */
	public static void closeQuietly(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				// ignore
			}
		}
	}
}
