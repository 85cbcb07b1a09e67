package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Convert report charts to the 7.5.0 chart format. Runs the upgrade script ConvertNetChartsToJViews while the process server database is at
 * version 7.5.0.
 */
public class ConvertNetChartsToJViews extends VersionedScriptStep
{
   public ConvertNetChartsToJViews()
   {
      // A process server row already at 7.5.1 no longer matches, so the step list places this
      // before ProcUpgradeTo751.
      super(DatabasePointer.ProcessServerDatabase, new HashSet<String>(Arrays.asList("7.5.0")), "ConvertNetChartsToJViews");
   }

   public String getDescription()
   {
      return "Convert report charts to the 7.5.0 chart format";
   }
}
