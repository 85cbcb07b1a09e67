package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;
import com.alvilin.tools.dbupgrade.SchemaUpgradeStep;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Upgrades the process server schema from 7.1.0 or 7.1.0.1 to 7.2.0 with the given script.
 */
public class ProcessServerSchemaUpgrade710to720 extends SchemaUpgradeStep
{
   public ProcessServerSchemaUpgrade710to720(String scriptName)
   {
      super(DatabasePointer.ProcessServerDatabase, new HashSet<String>(Arrays.asList("7.1.0", "7.1.0.1")), "7.2.0", scriptName);
   }

   public String getDescription()
   {
      return "Upgrade 7.1.0 or 7.1.0.1 schema to 7.2.0 for " + getWhichDatabase();
   }
}
