package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Set;

/**
 * Re-encrypts the passwords stored with the old cipher, with the script ReencryptBlowfishPasswords,
 * while the process server database is at one of the given versions.
 */
public class ReencryptBlowfishPasswords extends VersionedScriptStep
{
   public ReencryptBlowfishPasswords(Set<String> versions)
   {
      // The caller chooses the versions and the script name is fixed. The set is stored as given,
      // not copied.
      super(DatabasePointer.ProcessServerDatabase, versions, "ReencryptBlowfishPasswords");
   }

   public String getDescription()
   {
      return "Re-encrypt stored passwords for " + getWhichDatabase();
   }
}
