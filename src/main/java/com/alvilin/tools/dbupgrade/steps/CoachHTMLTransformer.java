package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Transform coach HTML to the 7.1.0 format. Runs the upgrade script CoachHTMLTransformer while the process server database is at
 * version 7.1.0.
 */
public class CoachHTMLTransformer extends VersionedScriptStep
{
   public CoachHTMLTransformer()
   {
      // It matches only once ProcUpgradeTo710 has recorded 7.1.0 for the process server database.
      super(DatabasePointer.ProcessServerDatabase, new HashSet<String>(Arrays.asList("7.1.0")), "CoachHTMLTransformer");
   }

   public String getDescription()
   {
      return "Transform coach HTML to the 7.1.0 format";
   }
}
