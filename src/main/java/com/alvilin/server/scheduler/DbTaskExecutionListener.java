/*
 * Writes one execution-history row for each task that completes or fails, using the configured
 * insert query inside a transaction. Task start is ignored to save database work. A failed write
 * is logged and not passed back to the caller.
 */
package com.alvilin.server.scheduler;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.eventmanager.SchedulerConfig;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.DbUtils;
import com.alvilin.utility.db.QueryUtil;
import com.alvilin.utility.db.SpringConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;

public class DbTaskExecutionListener implements TaskExecutionListener {

    private static final Logger logCat = Logger.getLogger(DbTaskExecutionListener.class);
    
    /**
     * Exception text longer than this many characters is cut before it is stored.
     */
    private static final int MAX_ERROR_MESSAGE_LENGTH = 1024;
    
    private ConnectionFactory connectionFactory;
    private String eventManagerName;
    private SchedulerConfig sConfig;

    /**
     * Uses its own connection factory instead of one passed in by the caller.
     */
    public DbTaskExecutionListener() {
        sConfig = TWConfiguration.getInstance().getEventManager().getScheduler();
        connectionFactory = new SpringConnectionFactory();
    }
    
    /**
     * Stored in each history row; it stays null until this setter is called.
     */
    public void setEventManagerName(String eventManagerName) {
        this.eventManagerName = eventManagerName;
    }

    public void taskExecutionStarting(FullTask task) {
        // don't record anything.  No need for more database traffic.
    }

    public void taskCompleted(FullTask task, Date completedTime) {
        recordTaskStatus(task, completedTime, null);
    }
    
    public void taskError(FullTask task, Date completedTime, Throwable exception) {
        recordTaskStatus(task, completedTime, exception);
    }
    
    /**
     * A null exception means success, so the row's success flag and error text both come from that
     * one argument.
     */
    private void recordTaskStatus(final FullTask task, final Date completedTime, final Throwable exception) {
        try {
            DbUtils.executeInTransaction(connectionFactory, new DbUtils.ConnectionExecuteFunction() {
                public Object execute(Connection conn) throws SQLException {
                    boolean wasSuccess = (exception == null);
                    long localExecuteTime = task.getExecuteTime().getTime();
                    // Duration in seconds from the local execute time; for example, executing at
                    // 1,000 ms and completing at 3,500 ms gives 2.5.
                    float executeTime = (completedTime.getTime() - localExecuteTime) / 1000.0f;
                    String exceptionText = exception == null ? null : exception.toString();
                    if (exceptionText != null
                        && exceptionText.length() > MAX_ERROR_MESSAGE_LENGTH) {
                        // Only the first 1024 characters of a longer message are kept.
                        exceptionText = exceptionText.substring(0, MAX_ERROR_MESSAGE_LENGTH);
                    }
                    PreparedStatement stmt = null;
                    try {
                        // Sixteen parameters, bound in the exact order the configured query
                        // expects.
                        stmt = conn.prepareStatement(sConfig.getHistoryAddTaskQuery());
                        stmt.setInt(1, task.getTaskId());
                        stmt.setInt(2, task.getReExecuteCount());
                        stmt.setInt(3, wasSuccess ? 1 : 0);
                        stmt.setString(4, exceptionText);
                        stmt.setString(5, task.getDescription());
                        stmt.setInt(6, task.getQueueId());
                        // The database-clock scheduled and execute times are stored, while the
                        // duration above uses local times.
                        stmt.setTimestamp(7, QueryUtil.dateToTimestamp(task.getDbScheduledTime()));
                        stmt.setInt(8, task.getDiscriminator());
                        stmt.setString(9, eventManagerName);
                        stmt.setInt(10, task.getBlackoutCalendarId());
                        // A missing blackout behavior is stored as 0.
                        stmt.setInt(11, (task.getBlackoutBehavior() == null
                                         ? 0
                                         : task.getBlackoutBehavior().getCode()));
                        stmt.setString(12, task.getExecClassName());
                        // The argument string is stored as bytes through QueryUtil rather than as
                        // a string column.
                        byte[] argsByteArray = QueryUtil.stringToBytes(task.getArguments());
                        QueryUtil.setBytes(13, stmt, argsByteArray);
                        stmt.setInt(14, task.isInClosingTransaction() ? 1 : 0);
                        stmt.setTimestamp(15, QueryUtil.dateToTimestamp(task.getDbExecuteTime()));
                        stmt.setFloat(16, executeTime);
                        stmt.executeUpdate();
                    } finally {
                        if (stmt != null) {
                            stmt.close();
                        }
                    }
                    return null;
                }
            });
        } catch (AlraNoException twe) {
            logCat.error("Exception recording task execution", twe);
        }
    }
}
