package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;
import com.alvilin.tools.dbupgrade.DatabaseUpgradeStep;
import com.alvilin.tools.dbupgrade.UpgradeContext;

import java.util.logging.Logger;

/**
 * Checks that both databases can be reached and have a recorded schema version before anything is
 * changed. Always runs; fails the upgrade when a database cannot be read.
 */
public class TestDatabases implements DatabaseUpgradeStep
{
   private static final Logger logger = Logger.getLogger(TestDatabases.class.getName());

   public String getDescription()
   {
      return "Test the database connections";
   }

   public boolean shouldExecute(UpgradeContext ctx)
   {
      return true;
   }

   public void execute(UpgradeContext ctx) throws Exception
   {
      // Every database in the enum is checked, so a new pointer gets a check too. The first one
      // without a version stops the loop.
      for (DatabasePointer database : DatabasePointer.values())
      {
         String version = ctx.getCurrentSchemaVersion(database);
         if (version == null)
         {
            throw new IllegalStateException("The " + database + " has no recorded schema version");
         }
         // The version is logged so the starting point of each run is on record.
         logger.info("The " + database + " is at version " + version);
      }
   }
}
