package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Add the missing acronyms of process applications. Runs the upgrade script AddMissingAcronyms750 while the process server database is at
 * version 7.2.0.
 */
public class AddMissingAcronyms750 extends VersionedScriptStep
{
   public AddMissingAcronyms750()
   {
      // Keyed to 7.2.0 like the other 750 data steps, so it has to run before
      // ProcUpgradeTo750Phase2 records 7.5.0.
      super(DatabasePointer.ProcessServerDatabase, new HashSet<String>(Arrays.asList("7.2.0")), "AddMissingAcronyms750");
   }

   public String getDescription()
   {
      return "Add the missing acronyms of process applications";
   }
}
