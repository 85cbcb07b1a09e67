package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Upgrade the indices of the tracking group tables. Runs the upgrade script UpgradeTrackingGroupIndices while the performance data warehouse database is at
 * version 7.1.0.
 */
public class UpgradeTrackingGroupIndices extends VersionedScriptStep
{
   public UpgradeTrackingGroupIndices()
   {
      // The step depends on the performance data warehouse being at exactly 7.1.0, whatever
      // version the process server database is at.
      super(DatabasePointer.PerfServerDatabase, new HashSet<String>(Arrays.asList("7.1.0")), "UpgradeTrackingGroupIndices");
   }

   public String getDescription()
   {
      return "Upgrade the indices of the tracking group tables";
   }
}
