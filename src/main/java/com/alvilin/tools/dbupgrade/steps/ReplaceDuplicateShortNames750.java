package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Replace duplicate short names of process applications. Runs the upgrade script ReplaceDuplicateShortNames750 while the process server database is at
 * version 7.2.0.
 */
public class ReplaceDuplicateShortNames750 extends VersionedScriptStep
{
   public ReplaceDuplicateShortNames750()
   {
      // The step runs while the database is at 7.2.0. The 750 in the class and script name plays
      // no part in matching.
      super(DatabasePointer.ProcessServerDatabase, new HashSet<String>(Arrays.asList("7.2.0")), "ReplaceDuplicateShortNames750");
   }

   public String getDescription()
   {
      return "Replace duplicate short names of process applications";
   }
}
