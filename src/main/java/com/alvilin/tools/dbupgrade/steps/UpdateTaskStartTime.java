package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Set the start time of existing tasks. Runs the upgrade script UpdateTaskStartTime while the process server database is at
 * version 7.1.0.
 */
public class UpdateTaskStartTime extends VersionedScriptStep
{
   public UpdateTaskStartTime()
   {
      super(DatabasePointer.ProcessServerDatabase, new HashSet<String>(Arrays.asList("7.1.0")), "UpdateTaskStartTime");
   }

   public String getDescription()
   {
      return "Set the start time of existing tasks";
   }
}
