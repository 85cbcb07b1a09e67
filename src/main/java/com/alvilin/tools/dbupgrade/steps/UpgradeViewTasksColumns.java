package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Upgrade the columns of the task views. Runs the upgrade script UpgradeViewTasksColumns while the performance data warehouse database is at
 * version 7.2.0.
 */
public class UpgradeViewTasksColumns extends VersionedScriptStep
{
   public UpgradeViewTasksColumns()
   {
      // The version checked is that of the performance data warehouse, which can differ from the
      // process server version.
      super(DatabasePointer.PerfServerDatabase, new HashSet<String>(Arrays.asList("7.2.0")), "UpgradeViewTasksColumns");
   }

   public String getDescription()
   {
      return "Upgrade the columns of the task views";
   }
}
