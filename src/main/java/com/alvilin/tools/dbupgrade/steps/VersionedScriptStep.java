package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;
import com.alvilin.tools.dbupgrade.DatabaseUpgradeStep;
import com.alvilin.tools.dbupgrade.UpgradeContext;

import java.util.Set;

/**
 * A data step that applies while one database is at one of the given schema versions: it runs the
 * upgrade script named after the step and leaves the recorded version unchanged, so the schema steps
 * after it still match.
 */
public abstract class VersionedScriptStep implements DatabaseUpgradeStep
{
   private final DatabasePointer whichDatabase;
   private final Set<String> versions;
   private final String scriptName;

   protected VersionedScriptStep(DatabasePointer whichDatabase, Set<String> versions, String scriptName)
   {
      this.whichDatabase = whichDatabase;
      // The set is kept by reference, so later changes by the caller alter which versions match.
      this.versions = versions;
      this.scriptName = scriptName;
   }

   public DatabasePointer getWhichDatabase()
   {
      return whichDatabase;
   }

   /**
    * The recorded version is compared by exact string. A null version is passed to contains as it
    * is.
    */
   public boolean shouldExecute(UpgradeContext ctx)
   {
      return versions.contains(ctx.getCurrentSchemaVersion(whichDatabase));
   }

   /**
    * There is no version check here. The runner is expected to call shouldExecute first.
    */
   public void execute(UpgradeContext ctx) throws Exception
   {
      ctx.runScript(whichDatabase, scriptName);
   }
}
