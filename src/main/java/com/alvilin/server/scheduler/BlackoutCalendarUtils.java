/*
 * Rebuilds the blackout calendar from the stored blackout records and evaluates it against the
 * database clock. It writes the calendar's state to the database, releases held tasks when no
 * blackout is active, and replaces the one-shot tasks that fire at the next blackout start and
 * end. The public update runs these steps in that order. A failure while writing the state is
 * logged, so the later steps still run.
 */
package com.alvilin.server.scheduler;

import com.alvilin.client.persistence.UnderCoverAgentBlackout;
import com.alvilin.client.persistence.UnderCoverAgentBlackoutFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.eventmanager.SchedulerConfig;
import com.alvilin.server.scheduler.tasks.BlackoutCalendarUpdateTask;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.DbUtils;
import com.alvilin.utility.db.QueryUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class BlackoutCalendarUtils {

    private static final Logger logCat = Logger.getLogger(BlackoutCalendarUtils.class);
    
    /**
     * Supplies the SQL for the update and release statements; read once when the class loads.
     */
    private static final SchedulerConfig sConfig = TWConfiguration.getInstance().getEventManager().getScheduler();
    
    private BlackoutCalendarUtils() {}
    
    
    /**
     * Loads the blackout calendar, records its current state in the database,
     * releases blacked-out tasks when not in a blackout period, and schedules
     * the tasks for the next blackout start and end.
     * @param cf The connection factory to use to make a connection
     * @throws SQLException
     * @throws AlraNoException
     */
    public static void updateBlackoutCalendar(ConnectionFactory cf) throws SQLException, AlraNoException {
        final BlackoutCalendar blackout = loadBlackoutCalendar();
        // The database clock serves as "now", so every check below uses the same instant as the
        // stored times.
        final Date currentDbTime = DbUtils.getCurrentDbTime(cf);

        updateBlackoutCalendar(cf, blackout, currentDbTime);

        // We just updated the blackout calendar, so we're in a consistent state.
        if (!blackout.isBlackedOut(currentDbTime)) {
            // Tasks are released only when the current database time lies outside every window.
            unBlackoutTasks(cf);
        }
        // Runs on every update, so the pending transition tasks always match the calendar just
        // loaded.
        scheduleBlackoutTransitionTasks(cf, blackout, currentDbTime);
    }
    
    /**
     * Records the blackout state in a transaction; failures are logged.
     * @param cf The connection factory to use to create a connection
     * @param blackout The blackout calendar we're working with
     * @param currentDbTime The current database time
     */
    private static void updateBlackoutCalendar(ConnectionFactory cf, final BlackoutCalendar blackout, final Date currentDbTime) {
        // Only AlraNoException is caught here; it is logged and not rethrown, so the public update
        // continues.
        try {
            DbUtils.executeInTransaction(cf, new DbUtils.ConnectionExecuteFunction() {
                public Object execute(Connection conn) throws SQLException {
                    updateBlackoutCalendar(blackout, currentDbTime, conn);
                    return null;
                }
            });
        } catch (AlraNoException twe) {
            logCat.error("Exception in updateBlackoutCalendar", twe);
        }
    }

    private static void updateBlackoutCalendar(BlackoutCalendar blackout, Date currentDbTime, Connection conn) throws SQLException {
        PreparedStatement stmt = null;
        try {
            // Binds the current blackout flag as 1 or 0, then the next start and next end computed
            // from the same database time.
            stmt = conn.prepareStatement(sConfig.getBlackoutUpdateCalendarQuery());
            stmt.setInt(1, blackout.isBlackedOut(currentDbTime) ? 1 : 0);
            stmt.setTimestamp(2, QueryUtil.dateToTimestamp(blackout.getNextBlackoutStart(currentDbTime)));
            stmt.setTimestamp(3, QueryUtil.dateToTimestamp(blackout.getNextBlackoutEnd(currentDbTime)));
            // The fourth parameter is always the constant 1.
            stmt.setLong(4, 1);
            stmt.executeUpdate();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Builds a new calendar from all stored records on each call: type "D" becomes a weekly window
     * and "S" a one-off window. Records of any other type are logged and skipped, not thrown.
     */
    public static BlackoutCalendar loadBlackoutCalendar() throws AlraNoException {
        BlackoutCalendar bc = new BlackoutCalendar();
        Collection blackouts = UnderCoverAgentBlackoutFactory.getInstance().findAll();
        Iterator iter = blackouts.iterator();
        while (iter.hasNext()) {
            UnderCoverAgentBlackout blackout = (UnderCoverAgentBlackout)iter.next();
            if ("D".equals(blackout.getDateType())) {
                bc.addWeekdayRange(QueryUtil.timestampToDate(blackout.getFromDatetime()),
                                   QueryUtil.timestampToDate(blackout.getToDatetime()));
            } else if ("S".equals(blackout.getDateType())) {
                bc.addDateRange(QueryUtil.timestampToDate(blackout.getFromDatetime()),
                                QueryUtil.timestampToDate(blackout.getToDatetime()));
            } else {
                logCat.error("Invalid blackout type: " + blackout.getDateType());
            }
        }
        return bc;
    }
    
    /**
     * Runs the configured release statement in its own transaction and logs how many rows it
     * changed.
     */
    private static void unBlackoutTasks(ConnectionFactory cf) throws AlraNoException {
        DbUtils.executeInTransaction(cf, new DbUtils.ConnectionExecuteFunction() {
            public Object execute(Connection conn) throws SQLException {
                PreparedStatement stmt = null;
                try {
                    stmt = conn.prepareStatement(sConfig.getBlackoutUnblackoutTasksQuery());
                    // The SCHEDULED code is bound first and the BLACKED_OUT code second; the
                    // configured query must expect that order.
                    stmt.setInt(1, TaskStatus.SCHEDULED.getCode());
                    stmt.setInt(2, TaskStatus.BLACKED_OUT.getCode());
                    int affected = stmt.executeUpdate();
                    logCat.debug("unBlackoutTasks: marked " + affected + " tasks as no-longer blacked out.");
                } finally {
                    if (stmt != null) {
                        stmt.close();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Schedules at most two one-shot tasks, one per non-null transition time. Both run
     * BlackoutCalendarUpdateTask on queue -102, the queue that Coordinator sizes with the system
     * queue capacity.
     */
    private static void scheduleBlackoutTransitionTasks(ConnectionFactory cf, BlackoutCalendar blackout, Date currentDbTime) throws AlraNoException {
        TaskManager tm = TaskManager.getInstance();
        Date start = blackout.getNextBlackoutStart(currentDbTime);
        Date end = blackout.getNextBlackoutEnd(currentDbTime);
        
        List startKeywords = Collections.singletonList("system.blackout_start");
        List endKeywords = Collections.singletonList("system.blackout_end");
        
        // Earlier transition tasks are cancelled by keyword first, so repeated updates never leave
        // more than one pending task for each transition.
        tm.cancelTasks(cf, startKeywords);
        tm.cancelTasks(cf, endKeywords);

        List tasks = new LinkedList();
        if (start != null) {
            ScheduledTask nextStartTask = new ScheduledTask();
            nextStartTask.setScheduledTime(start);
            // A null repeat string makes the task run once; the next update schedules the one
            // after.
            nextStartTask.setRepeatString(null);
            nextStartTask.setExecClassName(BlackoutCalendarUpdateTask.class.getName());
            nextStartTask.setArguments("");
            nextStartTask.setDescription("Start blackout period");
            nextStartTask.setQueueId(-102);
            nextStartTask.setBlackoutCalendarId(0);
            nextStartTask.setBlackoutBehavior(null);
            nextStartTask.setInClosingTransaction(true);
            // These keywords are what cancelTasks matches on the next update.
            nextStartTask.setKeywords(startKeywords);
            tasks.add(nextStartTask);
        }
        if (end != null) {
            ScheduledTask nextEndTask = new ScheduledTask();
            nextEndTask.setScheduledTime(end);
            nextEndTask.setRepeatString(null);
            nextEndTask.setExecClassName(BlackoutCalendarUpdateTask.class.getName());
            nextEndTask.setArguments("");
            nextEndTask.setDescription("End blackout period");
            nextEndTask.setQueueId(-102);
            nextEndTask.setBlackoutCalendarId(0);
            nextEndTask.setBlackoutBehavior(null);
            nextEndTask.setInClosingTransaction(true);
            nextEndTask.setKeywords(endKeywords);
            tasks.add(nextEndTask);
        }
        
        // When the calendar has no further transitions, nothing is scheduled.
        if (!tasks.isEmpty()) {
            tm.scheduleTasks(cf, tasks, false);
        }
    }
}
