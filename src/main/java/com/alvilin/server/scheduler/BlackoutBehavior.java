/*
 * Defines a fixed set of three blackout behaviors, each an anonymous subclass that changes a
 * task's database rows when the task falls in a blackout. Each instance registers itself by
 * integer code in a shared map as it is built, and fromCode looks codes up there. The SQL for
 * every behavior comes from the scheduler section of TWConfiguration. Each statement runs on the
 * caller's Connection and is closed in a finally block. Two behaviors share updateTaskStatus to
 * set TaskStatus.BLACKED_OUT, while SKIP_EXECUTION deletes the task instead.
 */
package com.alvilin.server.scheduler;

import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.eventmanager.SchedulerConfig;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class BlackoutBehavior implements Serializable{
   private static final Logger logCat = Logger.getLogger(BlackoutBehavior.class);

   /**
    * Must stay declared above the constants: static fields initialize in textual order, and each
    * constructor puts itself into this map, which would still be null if it were declared later.
    */
   private static final Map behaviorByCode = new HashMap(11);

   /**
    * Deletes the blacked-out task.
    */
   public static final BlackoutBehavior SKIP_EXECUTION = new BlackoutBehavior(1, "SKIP_EXECUTION") {
      public void markBlackedOut(FullTask t, Connection c) throws SQLException {
         SchedulerConfig sConfig = TWConfiguration.getInstance().getEventManager().getScheduler();
         PreparedStatement ps = null;
         // Remove the task
         try {
            // Deletes the task by id; any row count other than exactly one is logged as an error
            // rather than thrown, and no status update follows.
            ps = c.prepareStatement(sConfig.getBlackoutDeleteTaskQuery());
            ps.setInt(1, t.getTaskId());
            int affected = ps.executeUpdate();
            if (affected != 1)
               logCat.error("task deletion query failed in SKIP_EXECUTION.markBlackedOut: deleted " + affected + " rows, not 1.");
         } finally {
            if (ps != null)
               ps.close();
         }
      }
   };

   /**
    * Removes all but the last execution of the task and marks it as blacked out.
    */
   public static final BlackoutBehavior EXECUTE_ONE_AFTER_BLACKOUT = new BlackoutBehavior(2, "EXECUTE_ONE_AFTER_BLACKOUT") {
      public void markBlackedOut(FullTask t, Connection c) throws SQLException {
         SchedulerConfig sConfig = TWConfiguration.getInstance().getEventManager().getScheduler();
         PreparedStatement ps = null;
         // Remove all but the last execution
         try {
            // The configured query takes the task id in three placeholders, so the same id is
            // bound to positions 1, 2 and 3; the number of removed rows only goes to the debug
            // log.
            ps = c.prepareStatement(sConfig.getBlackoutDeleteAllButLastQuery());
            ps.setInt(1, t.getTaskId());
            ps.setInt(2, t.getTaskId());
            ps.setInt(3, t.getTaskId());
            int affected = ps.executeUpdate();
            logCat.debug("EXECUTE_ONE_AFTER_BLACKOUT.markBlackedOut removed " + affected + " rows.");
            updateTaskStatus(t.getTaskId(), TaskStatus.BLACKED_OUT, c);
         } finally {
            if (ps != null)
               ps.close();
         }
      }
   };

   /**
    * Marks the task as blacked out without removing any executions.
    */
   public static final BlackoutBehavior EXECUTE_MANY_AFTER_BLACKOUT = new BlackoutBehavior(3, "EXECUTE_MANY_AFTER_BLACKOUT") {
      public void markBlackedOut(FullTask t, Connection c) throws SQLException {
         updateTaskStatus(t.getTaskId(), TaskStatus.BLACKED_OUT, c);
      }
   };

   /**
    * Returns one of the enum values of BlackoutBehavior, given the corresponding integer
    * code.
    *
    * @param code An identifier for the blackout blackoutBehavior.
    * @return One of the blackoutBehavior enum values, or null if the code is unknown.
    */
   public static BlackoutBehavior fromCode(int code) {
      // The code is autoboxed to an Integer key; any code other than 1, 2 or 3 gives null, e.g.
      // fromCode(4).
      return (BlackoutBehavior) behaviorByCode.get(code);
   }

   private int code;
   private String name;

   /**
    * Private, so only the constants in this class can be built; a repeated code would replace the
    * earlier map entry.
    */
   private BlackoutBehavior(int code, String name) {
      this.code = code;
      this.name = name;
      behaviorByCode.put(code, this);
   }

   public abstract void markBlackedOut(FullTask t, Connection c) throws SQLException;

   /**
    * Binds the status code first and the task id second, as the configured update query expects; a
    * row count other than one is logged, not thrown.
    */
   private static void updateTaskStatus(int taskId, TaskStatus newStatus, Connection c) throws SQLException {
      SchedulerConfig sConfig = TWConfiguration.getInstance().getEventManager().getScheduler();
      PreparedStatement ps = null;

      try {
          // Change the task's status.
          ps = c.prepareStatement(sConfig.getBlackoutUpdateTaskStatusQuery());
          ps.setInt(1, newStatus.getCode());
          ps.setInt(2, taskId);
          int affected = ps.executeUpdate();
          if (affected != 1)
             logCat.error("updateTaskStatus updated " + affected + " rows, not 1.");
      } finally {
          if (ps != null)
            ps.close();
      }
   }

   public int getCode() {
      return code;
   }

   public String getName() {
      return name;
   }

   public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof BlackoutBehavior)) return false;

      BlackoutBehavior behavior = (BlackoutBehavior) o;

      if (code != behavior.code) return false;
      if (name != null ? !name.equals(behavior.name) : behavior.name != null) return false;

      return true;
   }

   public int hashCode() {
      int result;
      result = code;
      // Uses the same two fields as equals with multiplier 29; e.g. code 3 with a null name hashes
      // to 3.
      result = 29 * result + (name != null ? name.hashCode() : 0);
      return result;
   }

   public String toString() {
      return "BlackoutBehavior(" + code + ", " + name + ")";
   }
}
