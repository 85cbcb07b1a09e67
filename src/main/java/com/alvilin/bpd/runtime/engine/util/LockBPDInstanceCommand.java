package com.alvilin.bpd.runtime.engine.util;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.TXCommand;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

import org.apache.log4j.Category;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Base class for commands which lock a BPD instance before doing their work.  Within a transaction, the configured
 * lock SQL is run for the instance, and doExecuteDuringLock() is then called while the lock is held.
 * <p>
 * Every inheriting class must call execute() to begin the work. 
 * 
 */
public abstract class LockBPDInstanceCommand {
	
	private static final Category logger = Category.getInstance(LockBPDInstanceCommand.class);
	private final BPDInstanceId bpdInstanceId;

	
	public LockBPDInstanceCommand(BPDInstanceId bpdInstanceId) {
		this.bpdInstanceId = bpdInstanceId;
	}
	

	/**
	 * Locks the BPD instance. Then calls doExecuteDuringLock().
	 */
	public Object execute() throws AlraNoException {

		TXCommand txCommand = new TXCommand() {

			protected Object doInTransaction() throws AlraNoException {
				Object result;
				try { 
					// The wait for the lock and the time it is held are measured as two separate
					// spans.
					int instId = ProcessServerInstrumentations.acquireBpdInstanceLock.begin(bpdInstanceId.getData());
					try{
						lockBPDInstance(bpdInstanceId.getData());
					}finally{
						ProcessServerInstrumentations.acquireBpdInstanceLock.end(instId);
					}
					instId = ProcessServerInstrumentations.holdBpdInstanceLock.begin(bpdInstanceId.getData());
					try{
						// Runs in the same transaction as the lock query, so the row lock lasts
						// until commit or rollback.
						result = doExecuteDuringLock();
					}finally{
						ProcessServerInstrumentations.holdBpdInstanceLock.end(instId);
					}
				} catch (Exception e) {
					// All failures, including SQL errors, are wrapped so the retry loop sees a
					// AlraNoException.
					throw AlraNoException.asAlraNoException(e);
				}
				return result;
			}
		};

		// When a deadlock occurs, the whole transaction is retried, so doExecuteDuringLock() can
		// run more than once.
		return txCommand.executeInDeadlockRetryLoop();
	}

	
	/**
	 * Called while lock is held.
	 */
	protected abstract Object doExecuteDuringLock() throws AlraNoException;

	
	private final void lockBPDInstance(BigDecimal bpdInstanceId) throws Exception {
		
		if (logger.isDebugEnabled()) { logger.debug("BEGIN: lockBPDInstance(" + bpdInstanceId + ")"); }
		// The lock statement comes from configuration and takes the instance id as its one
		// parameter.
		String lockSql = TWConfiguration.getInstance().getServer().getBpdEngine().getLockBpdInstanceSql();
		if (logger.isDebugEnabled()) { logger.debug("lockSql = " + lockSql); }
		
		SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
		// The lock comes from running the query; whether a row came back is only logged and does
		// not stop the work.
		boolean result = (Boolean) jdbc.getJdbcOperations().query(lockSql, new Object[]{bpdInstanceId}, new ResultSetExtractor(
		) {
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				return rs.next();
			}
		});
		if (logger.isDebugEnabled()) { logger.debug("result is " + result); }
		if (logger.isDebugEnabled()) { logger.debug("END: lockBPDInstance(" + bpdInstanceId + ")"); }
	}

	
	protected final Connection getConnection() throws Exception {
		// Callers own the returned connection and must close it.
		Object object = ServiceLocator.getDefaultInstance().lookup("jdbc/AlraNoDB");
		DataSource datasource = (DataSource) PortableRemoteObject.narrow(object, DataSource.class);
		return datasource.getConnection();
	}
	
}
