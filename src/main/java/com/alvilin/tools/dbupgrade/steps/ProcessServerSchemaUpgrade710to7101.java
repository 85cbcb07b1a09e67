package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;
import com.alvilin.tools.dbupgrade.SchemaUpgradeStep;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Upgrades the process server schema from 7.1.0 to 7.1.0.1 with the given script.
 */
public class ProcessServerSchemaUpgrade710to7101 extends SchemaUpgradeStep
{
   public ProcessServerSchemaUpgrade710to7101(String scriptName)
   {
      // The starting set holds only 7.1.0, and the target is the four-part version string 7.1.0.1.
      super(DatabasePointer.ProcessServerDatabase, new HashSet<String>(Arrays.asList("7.1.0")), "7.1.0.1", scriptName);
   }

   public String getDescription()
   {
      return "Upgrade 7.1.0 schema to 7.1.0.1 for " + getWhichDatabase();
   }
}
