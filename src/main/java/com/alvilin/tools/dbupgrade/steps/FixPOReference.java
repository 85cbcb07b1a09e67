package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Fix references between library items. Runs the upgrade script FixPOReference while the process server database is at
 * version 7.1.0.
 */
public class FixPOReference extends VersionedScriptStep
{
   public FixPOReference()
   {
      // Gated on 7.1.0, so a database left at 7.0.1 because ProcUpgradeTo710 was skipped is not
      // touched by this step.
      super(DatabasePointer.ProcessServerDatabase, new HashSet<String>(Arrays.asList("7.1.0")), "FixPOReference");
   }

   public String getDescription()
   {
      return "Fix references between library items";
   }
}
