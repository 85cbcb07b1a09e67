/*
 * Deactivates the active snapshots of a given name in process applications with short name TWP, in
 * the process server database. shouldExecute counts such rows, and execute sets their IS_ACTIVE
 * flag from T to F in one UPDATE, after which the count is zero and the step no longer applies.
 */
package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;
import com.alvilin.tools.dbupgrade.DatabaseUpgradeStep;
import com.alvilin.tools.dbupgrade.UpgradeContext;

import java.util.logging.Logger;

/**
 * Deactivates the snapshot of the portal process application (acronym TWP) with the given name,
 * which a newer portal snapshot replaces. Runs only while such a snapshot is active.
 */
public class DeactivatePortalSnapshot implements DatabaseUpgradeStep
{
   private static final Logger logger = Logger.getLogger(DeactivatePortalSnapshot.class.getName());

   private static final String PORTAL_SHORT_NAME = "TWP";
   /**
    * Bind order is short name, snapshot name, active flag.
    */
   private static final String COUNT_ACTIVE_SQL = "SELECT COUNT(*) FROM LSW_SNAPSHOT s, LSW_PROJECT p "
         + "WHERE s.PROJECT_ID = p.PROJECT_ID AND p.SHORT_NAME = ? AND s.NAME = ? AND s.IS_ACTIVE = ?";
   private static final String DEACTIVATE_SQL = "UPDATE LSW_SNAPSHOT SET IS_ACTIVE = ? WHERE NAME = ? AND IS_ACTIVE = ? "
         + "AND PROJECT_ID IN (SELECT PROJECT_ID FROM LSW_PROJECT WHERE SHORT_NAME = ?)";

   private final String snapshotName;

   public DeactivatePortalSnapshot(String snapshotName)
   {
      this.snapshotName = snapshotName;
   }

   public String getDescription()
   {
      return "Deactivate the portal snapshot " + snapshotName;
   }

   public boolean shouldExecute(UpgradeContext ctx)
   {
      return ctx.getJdbcTemplate(DatabasePointer.ProcessServerDatabase)
            .queryForInt(COUNT_ACTIVE_SQL, PORTAL_SHORT_NAME, snapshotName, "T") > 0;
   }

   public void execute(UpgradeContext ctx) throws Exception
   {
      // Binds new flag, name, old flag and short name in placeholder order; matching only T rows
      // keeps the logged count to rows really changed, so two TWP applications each with an active
      // snapshot of that name give 2.
      int updated = ctx.getJdbcTemplate(DatabasePointer.ProcessServerDatabase)
            .update(DEACTIVATE_SQL, "F", snapshotName, "T", PORTAL_SHORT_NAME);
      logger.info("Deactivated " + updated + " portal snapshot(s) named " + snapshotName);
   }
}
