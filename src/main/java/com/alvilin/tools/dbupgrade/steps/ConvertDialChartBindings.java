package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Convert the bindings of dial charts. Runs the upgrade script ConvertDialChartBindings while the process server database is at
 * version 7.5.0.
 */
public class ConvertDialChartBindings extends VersionedScriptStep
{
   public ConvertDialChartBindings()
   {
      // It matches only between ProcUpgradeTo750Phase2, which records 7.5.0, and ProcUpgradeTo751,
      // which records 7.5.1.
      super(DatabasePointer.ProcessServerDatabase, new HashSet<String>(Arrays.asList("7.5.0")), "ConvertDialChartBindings");
   }

   public String getDescription()
   {
      return "Convert the bindings of dial charts";
   }
}
