package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Add the 7.5.0 users. Runs the upgrade script Add750Users while the process server database is at
 * version 7.2.0.
 */
public class Add750Users extends VersionedScriptStep
{
   public Add750Users()
   {
      // It checks 7.2.0, not 7.5.0, because it runs between the two 7.5.0 schema phases, before
      // phase 2 records 7.5.0.
      super(DatabasePointer.ProcessServerDatabase, new HashSet<String>(Arrays.asList("7.2.0")), "Add750Users");
   }

   public String getDescription()
   {
      return "Add the 7.5.0 users";
   }
}
