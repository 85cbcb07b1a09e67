package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Upgrades the columns of the tracking group tables with the given script while the performance
 * data warehouse database is at version 7.2.0.
 */
public class UpgradeTrackingGroupColumns extends VersionedScriptStep
{
   public UpgradeTrackingGroupColumns(String scriptName)
   {
      // This checks the performance data warehouse version, not the process server one. The caller
      // supplies the script name.
      super(DatabasePointer.PerfServerDatabase, new HashSet<String>(Arrays.asList("7.2.0")), scriptName);
   }

   public String getDescription()
   {
      return "Upgrade the columns of the tracking group tables";
   }
}
