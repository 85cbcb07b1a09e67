package com.alvilin.tools.dbupgrade;

import java.util.Set;

/**
 * A step that runs an upgrade script on one database when the database's recorded schema version
 * is one of the versions the step upgrades from, and then records the version it upgrades to.
 * <p>
 * A null or empty script name runs no script (the step only records the new version); a null
 * target version leaves the recorded version as it is, so a later step can still match it. A
 * transactional step runs its whole script in one transaction, so a failure leaves the database as
 * it was.
 */
public abstract class SchemaUpgradeStep implements DatabaseUpgradeStep
{
   private final DatabasePointer whichDatabase;
   private final Set<String> fromVersions;
   private final String toVersion;
   private final String scriptName;
   private final boolean transactional;

   public SchemaUpgradeStep(DatabasePointer whichDatabase, Set<String> fromVersions, String toVersion, String scriptName)
   {
      this(whichDatabase, fromVersions, toVersion, scriptName, false);
   }

   public SchemaUpgradeStep(DatabasePointer whichDatabase, Set<String> fromVersions, String toVersion, String scriptName,
                            boolean transactional)
   {
      this.whichDatabase = whichDatabase;
      this.fromVersions = fromVersions;
      this.toVersion = toVersion;
      this.scriptName = scriptName;
      this.transactional = transactional;
   }

   public DatabasePointer getWhichDatabase()
   {
      return whichDatabase;
   }

   public Set<String> getFromVersions()
   {
      return fromVersions;
   }

   public String getToVersion()
   {
      return toVersion;
   }

   public String getScriptName()
   {
      return scriptName;
   }

   public boolean isTransactional()
   {
      return transactional;
   }

   /**
    * The version is read afresh on every call, so it reflects steps that already ran in this pass.
    * With no recorded row it is null.
    */
   public boolean shouldExecute(UpgradeContext ctx)
   {
      return fromVersions.contains(ctx.getCurrentSchemaVersion(whichDatabase));
   }

   public void execute(final UpgradeContext ctx) throws Exception
   {
      if (scriptName != null && scriptName.length() > 0)
      {
         if (transactional)
         {
            // Only the script runs inside the transaction. The version is recorded below, after
            // the commit.
            UpgradeTransactions.runInTransaction(ctx, whichDatabase, new UpgradeTransactions.Work()
            {
               public void run() throws Exception
               {
                  ctx.runScript(whichDatabase, scriptName);
               }
            });
         }
         else
         {
            ctx.runScript(whichDatabase, scriptName);
         }
      }
      // Reached only when the script returned normally. A failing script throws past this and
      // keeps the old version, so the step matches again on the next run.
      if (toVersion != null)
      {
         ctx.setCurrentSchemaVersion(whichDatabase, toVersion);
      }
   }
}
