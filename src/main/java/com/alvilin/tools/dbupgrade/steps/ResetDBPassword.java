package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Collections;

/**
 * Resets the stored database passwords, with the script ResetDBPassword, while the process server
 * database is at the given version.
 */
public class ResetDBPassword extends VersionedScriptStep
{
   /**
    * This is used only in the description. Matching uses the one-element set built from it.
    */
   private final String version;

   public ResetDBPassword(String version)
   {
      // The step matches only this one exact version string.
      super(DatabasePointer.ProcessServerDatabase, Collections.singleton(version), "ResetDBPassword");
      this.version = version;
   }

   public String getDescription()
   {
      return "Reset the stored database passwords of the " + version + " " + getWhichDatabase();
   }
}
