/*
 * Upgrade step for the performance data warehouse schema, run with a script the caller names. It
 * gives SchemaUpgradeStep the performance database, 7.1.0 as its only starting version, 7.2.0 as
 * the target, and the script name.
 */
package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;
import com.alvilin.tools.dbupgrade.SchemaUpgradeStep;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Upgrades the performance data warehouse schema from 7.1.0 to 7.2.0 with the given script.
 */
public class PerformanceServerSchemaUpgrade710to720 extends SchemaUpgradeStep
{
   public PerformanceServerSchemaUpgrade710to720(String scriptName)
   {
      super(DatabasePointer.PerfServerDatabase, new HashSet<String>(Arrays.asList("7.1.0")), "7.2.0", scriptName);
   }

   public String getDescription()
   {
      return "Upgrade 7.1.0 schema to 7.2.0 for " + getWhichDatabase();
   }
}
