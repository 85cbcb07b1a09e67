package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Upgrade the classpath entries of the password encryption. Runs the upgrade script UpgradeJcryptClasspath while the process server database is at
 * version 7.0.0.
 */
public class UpgradeJcryptClasspath extends VersionedScriptStep
{
   public UpgradeJcryptClasspath()
   {
      // The step matches only a recorded 7.0.0, so it must be ordered before the step that moves
      // the database past 7.0.0.
      super(DatabasePointer.ProcessServerDatabase, new HashSet<String>(Arrays.asList("7.0.0")), "UpgradeJcryptClasspath");
   }

   public String getDescription()
   {
      return "Upgrade the classpath entries of the password encryption";
   }
}
