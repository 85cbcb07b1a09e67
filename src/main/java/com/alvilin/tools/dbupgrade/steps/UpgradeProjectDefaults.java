package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Upgrade the defaults of process applications. Runs the upgrade script UpgradeProjectDefaults while the process server database is at
 * version 7.2.0.
 */
public class UpgradeProjectDefaults extends VersionedScriptStep
{
   public UpgradeProjectDefaults()
   {
      // Only the exact string 7.2.0 matches. Once a later version is recorded, this step is
      // skipped.
      super(DatabasePointer.ProcessServerDatabase, new HashSet<String>(Arrays.asList("7.2.0")), "UpgradeProjectDefaults");
   }

   public String getDescription()
   {
      return "Upgrade the defaults of process applications";
   }
}
