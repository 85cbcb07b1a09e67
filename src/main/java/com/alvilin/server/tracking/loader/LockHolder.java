/*
 * Runs configured SQL lock statements on the shared JDBC connection before looking up systems,
 * tracking groups, tracking points and tasks, so each lookup-or-create happens after the lock is
 * taken. Each getter runs its lock statement, queries the matching factory, and returns the stored
 * record or the caller's new object when none is found. runLockQuery takes the SimpleJdbcTemplate
 * from the Registry and turns off autocommit, so the lock statement runs inside a transaction
 * instead of being committed on its own. Callers must call a getter before deciding whether to
 * insert the object it returns.
 */
package com.alvilin.server.tracking.loader;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.SystemDefinition;
import com.alvilin.client.persistence.tracking.SystemDefinitionFactory;
import com.alvilin.client.persistence.tracking.Task;
import com.alvilin.client.persistence.tracking.TaskFactory;
import com.alvilin.client.persistence.tracking.TrackingGroup;
import com.alvilin.client.persistence.tracking.TrackingGroupFactory;
import com.alvilin.client.persistence.tracking.TrackingPoint;
import com.alvilin.client.persistence.tracking.TrackingPointFactory;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.RegistryConstants;
import com.alvilin.utility.db.DbUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class LockHolder {
	private static final Logger log = Logger.getLogger(LockHolder.class);
    /**
     * All six statements are read from configuration once, when the class is initialized. If that
     * read throws, the class fails to load and no lock method can be used.
     */
    private static final String systemTableLockStatement = TWConfiguration.getInstance().getPerformanceServer().getLockStatements().getSystemTableLock();
    private static final String systemLockStatement = TWConfiguration.getInstance().getPerformanceServer().getLockStatements().getSystemLock();
    private static final String trackingGroupTableLockStatement = TWConfiguration.getInstance().getPerformanceServer().getLockStatements().getTrackingGroupTableLock();
    private static final String trackingPointTableLockStatement = TWConfiguration.getInstance().getPerformanceServer().getLockStatements().getTrackingPointTableLock();
    private static final String taskTableLockStatement = TWConfiguration.getInstance().getPerformanceServer().getLockStatements().getTaskTableLock();
    private static final String taskLockStatement = TWConfiguration.getInstance().getPerformanceServer().getLockStatements().getTaskLock();


    /**
     * Runs the configured system table lock statement.
     *
     */
    public static void lockSystemTable() throws AlraNoException {
    	if (log.isDebugEnabled()) {
    		log.debug("lockSystemTable - before execute()");
    	}
    	runLockQuery(systemTableLockStatement, "error locking system table");
    	if (log.isDebugEnabled()) {
    		log.debug("lockSystemTable - after execute()");
    	}
    }

    /**
     * This method is used to get a lock on a system definition with ID systemId.
     *
     */
    public static void lockSystemDefinition(ID systemId) throws AlraNoException {
    	if (log.isDebugEnabled()) {
    		log.debug("lockSystemDefinition - before execute() systemId " + systemId);
    	}
        // The ID is turned into a BigDecimal and bound as the statement's single parameter, so the
        // configured system lock statement needs exactly one placeholder.
        runLockQuery(systemLockStatement, "error locking system definition", ID.getBigDecimal(systemId));
    	if (log.isDebugEnabled()) {
    		log.debug("lockSystemDefinition - after execute() systemId " + systemId);
    	}
    }


    /**
     * Locks the system table and returns the system definition with the given name,
     * or the supplied definition if none exists.
     *
     */
    public static SystemDefinition getSystemDefinition(String systemUniqueId, SystemDefinition sd) throws
            AlraNoException {
    	if (log.isDebugEnabled()) {
    		log.debug("getSystemDefinition(" + systemUniqueId + ")");
    	}
    	if (log.isDebugEnabled()) {
    		log.debug("getSystemDefinition - before execute()");
    	}
    	runLockQuery(systemTableLockStatement, "error locking system def");
    	if (log.isDebugEnabled()) {
    		log.debug("getSystemDefinition - after execute() ");
    	}
    	// The search runs only after the table lock, so an existing row is found and the caller
    	// gets the supplied object only when no system with this name is stored.
    	SystemDefinition foundSystemDefinition = SystemDefinitionFactory.getInstance().findByName(systemUniqueId);
        return foundSystemDefinition != null ? foundSystemDefinition : sd;
    }

	public static TrackingGroup getTrackingGroup(ID systemId, String externalUniqueId, TrackingGroup newTrackingGroup, ID<POType.Snapshot> snapshotId) throws
            AlraNoException {
		if (log.isDebugEnabled()) {
    		log.debug("getTrackingGroup(" + systemId + ", " + externalUniqueId + ")");
    	}
		if (log.isDebugEnabled()) {
    		log.debug("getTrackingGroup - before execute()");
    	}
		runLockQuery(trackingGroupTableLockStatement, "error locking tracking group");
		if (log.isDebugEnabled()) {
    		log.debug("getTrackingGroup - after execute() ");
    	}
		// The search is limited to the given system and snapshot. A group with the same external
		// id under another system or snapshot is not returned.
		TrackingGroup trackingGroup = TrackingGroupFactory.getInstance().findByExternalId(systemId, snapshotId, externalUniqueId);
		if (trackingGroup != null) { 
			return  trackingGroup;
		}
		return newTrackingGroup;
	}
	
	private static void runLockQuery(String query, String errorMessage) throws AlraNoException {
		runLockQuery(query, errorMessage, null);
	}
	
	private static void runLockQuery(final String query, final String errorMessage, final BigDecimal id) throws AlraNoException {
		// The template is fetched from the Registry on every call instead of being cached in a
		// static field.
		SimpleJdbcTemplate jdbcTemplate = (Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
		jdbcTemplate.getJdbcOperations().execute(new ConnectionCallback() {
            public Object doInConnection(Connection connection) throws SQLException, DataAccessException {
                PreparedStatement ps = null;
				try {
					log.debug("connection autocommit = " + connection.getAutoCommit());
					log.debug("connection class: " + connection.getClass().getName());
					// Autocommit is turned off only when it is on, so a connection already inside
					// a transaction keeps it.
					if (connection.getAutoCommit()) {
						connection.setAutoCommit(false);
					}
					ps = connection.prepareStatement(query);
					// With a null id nothing is bound, so table lock statements must have no
					// placeholders. Otherwise the id fills placeholder 1.
					if (id != null) {
						ps.setBigDecimal(1, id);
					}
					ps.execute();
				} finally {
					// The statement is closed whether or not execute throws. An SQLException still
					// leaves doInConnection, and the Spring template translates it into a
					// DataAccessException.
					DbUtils.closeQuietly(ps);
				}
                return null;
            }
        });
	}

	@SuppressWarnings("unused")
	private static void logAndRethrowException(String errorMessage, Exception e) throws AlraNoException {
		log.error(errorMessage, e);
		throw new AlraNoException(errorMessage, e);
	}
	
	public static TrackingPoint getTrackingPoint(ID systemId, String externalUniqueId, TrackingPoint newTrackingPoint, ID<POType.Snapshot> snapshotId) throws
            AlraNoException {
		if (log.isDebugEnabled()) {
    		log.debug("getTrackingPoint(" + systemId + ", " + externalUniqueId + ", " + newTrackingPoint + ")");
    	}
		if (log.isDebugEnabled()) {
    		log.debug("getTrackingPoint - before execute()");
    	}
		runLockQuery(trackingPointTableLockStatement, "error locking tracking point");
		if (log.isDebugEnabled()) {
    		log.debug("getTrackingPoint - after execute() ");
    	}
		// Same pattern as getTrackingGroup: table lock first, then a search by system, snapshot
		// and external id, falling back to newTrackingPoint when nothing is found.
		TrackingPoint trackingPoint = TrackingPointFactory.getInstance().findByExternalId(systemId, snapshotId, externalUniqueId);
		if (log.isDebugEnabled()) {
    		log.debug("getTrackingPoint - still no trackingpoint");
    	}
		if (trackingPoint != null) {
			return trackingPoint;
		}
		return newTrackingPoint;
	}

	public static Task getOrLockTask(ID systemId, String taskId, Task newTask) throws AlraNoException {
		if (log.isDebugEnabled()) {
    		log.debug("getOrLockTask(" + systemId + ", " + taskId + ", " + newTask + ")");
    	}
		// The first lookup takes no lock. It only decides whether to lock one existing row or the
		// whole task table.
		Task task = TaskFactory.getInstance().findBySystemTaskId(systemId, taskId);
		if (task == null) {
			// For a missing task the table is locked and getTask searches again, so a row stored
			// before the lock was taken is returned instead of newTask.
			task = getTask(systemId, taskId, newTask);
		} else {
			// For an existing task only its row is locked, by primary key, and the task is read
			// again after the lock.
			task = lockTask(task.getTaskId());
		}
		return task;
	}

	private static Task lockTask(ID taskPrimaryKey) throws AlraNoException {
		if (log.isDebugEnabled()) {
    		log.debug("lockTask(" + taskPrimaryKey + ")");
    	}
		if (log.isDebugEnabled()) {
    		log.debug("lockTask - before execute() taskId " + taskPrimaryKey);
    	}
		runLockQuery(taskLockStatement, "error locking task", ID.getBigDecimal(taskPrimaryKey));
		if (log.isDebugEnabled()) {
    		log.debug("lockTask - after execute() taskId " + taskPrimaryKey);
    	}
		// Reading again after the lock returns the row as it stands now, not the copy found by the
		// unlocked lookup in getOrLockTask.
		return TaskFactory.getInstance().findByPrimaryKey(taskPrimaryKey);
	}
	
	public static Task getTask(ID systemId, String taskId, Task newTask) throws
            AlraNoException {
		if (log.isDebugEnabled()) {
    		log.debug("getTask(" + systemId + ", " + taskId + ", " + newTask + ")");
    	}
		if (log.isDebugEnabled()) {
    		log.debug("getTask - before execute()");
    	}
		// The table lock takes no parameter, so unlike lockTask it covers tasks that do not exist
		// yet.
		runLockQuery(taskTableLockStatement, "error locking task");
		if (log.isDebugEnabled()) {
    		log.debug("getTask - after execute() ");
    	}
		// If a task with this id is already stored for the system, it is returned and newTask is
		// dropped.
		Task task = TaskFactory.getInstance().findBySystemTaskId(systemId, taskId);
		if (task != null) {
			return task;
		}
		return newTask;
	}
}
