package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Upgrade the values of environment variables. Runs the upgrade script UpgradeEnvVarValues while the process server database is at
 * version 7.2.0.
 */
public class UpgradeEnvVarValues extends VersionedScriptStep
{
   public UpgradeEnvVarValues()
   {
      // A new set is built per instance. Only the exact string 7.2.0 makes this step run.
      super(DatabasePointer.ProcessServerDatabase, new HashSet<String>(Arrays.asList("7.2.0")), "UpgradeEnvVarValues");
   }

   public String getDescription()
   {
      return "Upgrade the values of environment variables";
   }
}
