package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Remove the event manager instance records. Runs the upgrade script RemoveEMInstance while the process server database is at
 * version 7.5.0.
 */
public class RemoveEMInstance extends VersionedScriptStep
{
   public RemoveEMInstance()
   {
      super(DatabasePointer.ProcessServerDatabase, new HashSet<String>(Arrays.asList("7.5.0")), "RemoveEMInstance");
   }

   public String getDescription()
   {
      return "Remove the event manager instance records";
   }
}
