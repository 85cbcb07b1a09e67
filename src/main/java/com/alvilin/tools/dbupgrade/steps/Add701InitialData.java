package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Add the 7.0.1 initial data. Runs the upgrade script Add701InitialData while the process server database is at
 * version 7.0.1.
 */
public class Add701InitialData extends VersionedScriptStep
{
   public Add701InitialData()
   {
      // The set holds only 7.0.1. The step list adds this step right after
      // ProcessServerSchemaUpgrade700to701.
      super(DatabasePointer.ProcessServerDatabase, new HashSet<String>(Arrays.asList("7.0.1")), "Add701InitialData");
   }

   public String getDescription()
   {
      return "Add the 7.0.1 initial data";
   }
}
