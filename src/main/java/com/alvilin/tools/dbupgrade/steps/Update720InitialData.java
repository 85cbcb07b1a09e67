package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Update the initial data to 7.2.0. Runs the upgrade script Update720InitialData while the process server database is at
 * version 7.2.0.
 */
public class Update720InitialData extends VersionedScriptStep
{
   public Update720InitialData()
   {
      // The step runs only when the recorded version already reads exactly 7.2.0.
      super(DatabasePointer.ProcessServerDatabase, new HashSet<String>(Arrays.asList("7.2.0")), "Update720InitialData");
   }

   public String getDescription()
   {
      return "Update the initial data to 7.2.0";
   }
}
