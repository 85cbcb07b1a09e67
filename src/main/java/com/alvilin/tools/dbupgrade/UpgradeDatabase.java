/*
 * Upgrades the process-server and performance databases by running a fixed list of upgrade steps
 * in the order they were registered. The list is built once in a static initializer. main then
 * walks it with one shared UpgradeContext, asking each step whether it applies and executing it if
 * so. Each decision is made only after every earlier step has run, so earlier steps can change
 * what later ones see. Any Throwable stops the walk, is logged, and makes the program exit with
 * status 1.
 */
package com.alvilin.tools.dbupgrade;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.core.BuildIdentifier;
import com.alvilin.tools.dbupgrade.steps.Add701InitialData;
import com.alvilin.tools.dbupgrade.steps.Add750Users;
import com.alvilin.tools.dbupgrade.steps.AddMissingAcronyms750;
import com.alvilin.tools.dbupgrade.steps.CoachHTMLTransformer;
import com.alvilin.tools.dbupgrade.steps.ConvertDialChartBindings;
import com.alvilin.tools.dbupgrade.steps.ConvertNetChartsToJViews;
import com.alvilin.tools.dbupgrade.steps.DeactivatePortalSnapshot;
import com.alvilin.tools.dbupgrade.steps.FixPOReference;
import com.alvilin.tools.dbupgrade.steps.PerformanceServerSchemaUpgrade710to720;
import com.alvilin.tools.dbupgrade.steps.ProcessServerSchemaUpgrade700to701;
import com.alvilin.tools.dbupgrade.steps.ProcessServerSchemaUpgrade710to7101;
import com.alvilin.tools.dbupgrade.steps.ProcessServerSchemaUpgrade710to720;
import com.alvilin.tools.dbupgrade.steps.ReencryptBlowfishPasswords;
import com.alvilin.tools.dbupgrade.steps.RemoveEMInstance;
import com.alvilin.tools.dbupgrade.steps.ReplaceDuplicateShortNames750;
import com.alvilin.tools.dbupgrade.steps.ResetDBPassword;
import com.alvilin.tools.dbupgrade.steps.SchemaUtils;
import com.alvilin.tools.dbupgrade.steps.TestDatabases;
import com.alvilin.tools.dbupgrade.steps.Update720InitialData;
import com.alvilin.tools.dbupgrade.steps.UpdateManagedAsset;
import com.alvilin.tools.dbupgrade.steps.UpdateTaskStartTime;
import com.alvilin.tools.dbupgrade.steps.UpgradeEnvVarValues;
import com.alvilin.tools.dbupgrade.steps.UpgradeJcryptClasspath;
import com.alvilin.tools.dbupgrade.steps.UpgradeProjectDefaults;
import com.alvilin.tools.dbupgrade.steps.UpgradeTrackingGroupColumns;
import com.alvilin.tools.dbupgrade.steps.UpgradeTrackingGroupIndices;
import com.alvilin.tools.dbupgrade.steps.UpgradeViewTasksColumns;
import com.alvilin.tools.dbupgrade.steps.WSConnectorEndpoint;
import com.alvilin.utility.log4j.LoggingInitializer;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the database upgrade steps in order, executing each step that
 * applies to the current databases.
 */
public class UpgradeDatabase {
  /**
   * Progress goes through java.util.logging at INFO, and per-step checks at FINE.
   */
  private static final Logger logger = Logger.getLogger(UpgradeDatabase.class.getName());
  /**
   * Populated only by the static block below. Its insertion order is the execution order, so a new
   * step must be added at the point in the sequence where its preconditions already hold.
   */
  private static List<DatabaseUpgradeStep> upgradeSteps = CollectionsFactory.newArrayList();

  static {
    // Registered first, so it is the first step asked whether it applies.
    upgradeSteps.add(new UpgradeJcryptClasspath());
    upgradeSteps.add(new TestDatabases());

    //apply the 701 upgrade for the process server database
    upgradeSteps.add(new ProcessServerSchemaUpgrade700to701("UpgradeProcSchemaToTeamworks7SP1"));
    upgradeSteps.add(new Add701InitialData());

    upgradeSteps.add(new DeactivatePortalSnapshot("7.0.0 GA"));
    // Anonymous SchemaUpgradeStep subclasses like this one only supply a description and sometimes
    // a narrower shouldExecute. The execution logic stays in the base class.
    upgradeSteps.add(new SchemaUpgradeStep(DatabasePointer.PerfServerDatabase, CollectionsFactory.buildSmallSet("7.0.0"), "7.0.1", "") {
      @Override
      public String getDescription() {
        return "Upgrading 7.0.0 schema to 7.0.1 for " + getWhichDatabase();
      }
    });

    upgradeSteps.add(new ReencryptBlowfishPasswords(CollectionsFactory.buildSmallSet("7.0.1")));
    upgradeSteps.add(new SchemaUpgradeStep(DatabasePointer.ProcessServerDatabase, CollectionsFactory.buildSmallSet("7.0.1"), null, "UpdateTwRuntimeServerPassword") {
      @Override
      public String getDescription() {
        return "Upgrade tw_runtime_server password for " + getWhichDatabase();
      }
    });

    // Runs only when the base-class conditions hold and the index LSWC_IC_NUQ3 also exists in the
    // chosen database.
    upgradeSteps.add(new SchemaUpgradeStep(DatabasePointer.ProcessServerDatabase, CollectionsFactory.buildSmallSet("7.0.1"), "7.1.0", "ProcUpgradeTo710") {
      @Override
      public String getDescription() {
        return "Upgrade 7.0.1 schema to 7.1.0 for " + getWhichDatabase();
      }

      @Override
      public boolean shouldExecute(UpgradeContext ctx) {
        // Because of the short-circuit &&, the index lookup against the database happens only when
        // the base check already passed.
        return super.shouldExecute(ctx) && SchemaUtils.indexExists(ctx, getWhichDatabase(), "LSWC_IC_NUQ3");
      }
    });
    // don't run this step if the IS_AUTO column already exists
    upgradeSteps.add(new SchemaUpgradeStep(DatabasePointer.PerfServerDatabase, CollectionsFactory.buildSmallSet("7.0.1"), "7.1.0", "PerfUpgradeTo710") {
      @Override
      public String getDescription() {
        return "Upgrading 7.0.1 schema to 7.1.0 for " + getWhichDatabase();
      }

      @Override
      public boolean shouldExecute(UpgradeContext ctx) {
        // As with the index check above, the column lookup is skipped whenever super.shouldExecute
        // returns false.
        return super.shouldExecute(ctx) && ! SchemaUtils.columnExists(ctx, getWhichDatabase(), "LSW_TIMING_INTERVAL", "IS_AUTO");
      }
    });

    upgradeSteps.add(new DeactivatePortalSnapshot("7.0.1"));
    upgradeSteps.add(new CoachHTMLTransformer());
    upgradeSteps.add(new FixPOReference());
    upgradeSteps.add(new UpdateTaskStartTime());
    upgradeSteps.add(new WSConnectorEndpoint());

    upgradeSteps.add(new ProcessServerSchemaUpgrade710to7101("ProcUpgradeTo7101"));
    upgradeSteps.add(new UpgradeTrackingGroupIndices());
    upgradeSteps.add(new ProcessServerSchemaUpgrade710to720("ProcUpgradeTo720"));
    upgradeSteps.add(new PerformanceServerSchemaUpgrade710to720("PerfUpgradeTo720"));

    // change owner of TWP and TWQST to tw_author
    upgradeSteps.add(new SchemaUpgradeStep(DatabasePointer.ProcessServerDatabase, CollectionsFactory.buildSmallSet("7.2.0"), null, "UpgradeProjectOwnerToTeamworks720") {
      @Override
      public String getDescription() {
        return "Change owner of TWP and TWQST to tw_author";
      }
      @Override
      public boolean shouldExecute(UpgradeContext ctx) {
        // Adds one more condition to the base-class one: the step is skipped whenever the context
        // reports a repository.
        return super.shouldExecute(ctx) && ! ctx.isRepository();
      }
    });

    upgradeSteps.add(new Update720InitialData());
    upgradeSteps.add(new DeactivatePortalSnapshot("7.1.0"));
    upgradeSteps.add(new UpgradeProjectDefaults());
    upgradeSteps.add(new UpgradeEnvVarValues());
    upgradeSteps.add(new UpgradeTrackingGroupColumns("UpgradeTGColumns"));
    upgradeSteps.add(new UpgradeViewTasksColumns());
    // This step and its "phase 2" counterpart below pass the same version set. The three steps
    // registered between them therefore run after this one and before phase 2.
    upgradeSteps.add(new SchemaUpgradeStep(DatabasePointer.ProcessServerDatabase, CollectionsFactory.buildSmallSet("7.2.0"), null, "ProcUpgradeTo750", true) {
      @Override
      public String getDescription() {
        return "Upgrade 7.2.0 schema to 7.5.0 for " + getWhichDatabase();
      }
    });

    upgradeSteps.add(new ReplaceDuplicateShortNames750());
    upgradeSteps.add(new AddMissingAcronyms750());
    upgradeSteps.add(new Add750Users());
    // Unlike the first phase, this call passes "7.5.0" as its third argument instead of null.
    upgradeSteps.add(new SchemaUpgradeStep(DatabasePointer.ProcessServerDatabase, CollectionsFactory.buildSmallSet("7.2.0"), "7.5.0", "ProcUpgradeTo750Phase2", true) {
      @Override
      public String getDescription() {
        return "Upgrade 7.2.0 schema to 7.5.0 for " + getWhichDatabase() + " (phase 2)";
      }
    });

    upgradeSteps.add(new SchemaUpgradeStep(DatabasePointer.PerfServerDatabase, CollectionsFactory.buildSmallSet("7.2.0"), "7.5.0", "PerfUpgradeTo750", true) {
      @Override
      public String getDescription() {
        return "Upgrade 7.2.0 schema to 7.5.0 for " + getWhichDatabase();
      }
    });

    upgradeSteps.add(new DeactivatePortalSnapshot("7.2.0"));
    upgradeSteps.add(new ConvertNetChartsToJViews());
    upgradeSteps.add(new ConvertDialChartBindings());
    upgradeSteps.add(new ResetDBPassword("7.5.0"));
    upgradeSteps.add(new RemoveEMInstance());

    upgradeSteps.add(new SchemaUpgradeStep(DatabasePointer.ProcessServerDatabase, CollectionsFactory.buildSmallSet("7.5.0"), "7.5.1", "ProcUpgradeTo751", true) {
      @Override
      public String getDescription() {
        return "Upgrade 7.5.0 schema to 7.5.1 for " + getWhichDatabase();
      }
    });

    // Passes null in the position where the matching process-server step passes a script name.
    upgradeSteps.add(new SchemaUpgradeStep(DatabasePointer.PerfServerDatabase, CollectionsFactory.buildSmallSet("7.5.0"), "7.5.1",null, true) {
      @Override
      public String getDescription() {
        return "Upgrade 7.5.0 schema to 7.5.1 for " + getWhichDatabase();
      }
    });

    upgradeSteps.add(new UpdateManagedAsset("system-toolkit.twx", "CoachDesigner.xsl"));
  }

  public static void main(String[] args) {
    LoggingInitializer.initLogging();
    UpgradeContext ctx = new UpgradeContext();
    String versionNumber = BuildIdentifier.getVersion();
    logger.info("IBM Business Process Manager V" + versionNumber + " Enterprise database upgrade program started.");

    // Held outside the try so the exit decision can be made after the finally block has logged
    // completion.
    Throwable exception = null;
    try {
      int stepsExecuted = 0;
      // Steps are visited strictly in list order, and every step shares the same ctx.
      for (DatabaseUpgradeStep step : upgradeSteps) {
        logger.fine("Determining if upgrade step should execute: " + step.getDescription());

        // Evaluated immediately before the step runs, so the result reflects the changes made by
        // all earlier steps in this run.
        if (step.shouldExecute(ctx)) {
          // Counts only the steps that actually ran. For example, if every shouldExecute returns
          // false, the count stays 0 and the first branch below is taken.
          stepsExecuted++;
          logger.info("Executing upgrade step: " + step.getDescription());
          step.execute(ctx);
        }
      }

      // Both branches report the final schema versions from ctx. They differ only in the opening
      // message.
      if (stepsExecuted == 0) {
        logger.info("No upgrade steps were necessary.");
        logger.info("Process Server database is now version "
                + ctx.getCurrentSchemaVersion(DatabasePointer.ProcessServerDatabase) + ".");
        logger.info("Performance Data Warehouse database is now version "
                + ctx.getCurrentSchemaVersion(DatabasePointer.PerfServerDatabase) + ".");
      } else {
        logger.info("Successfully executed " + stepsExecuted + " upgrade steps.");
        logger.info("Process Server database is now version "
                + ctx.getCurrentSchemaVersion(DatabasePointer.ProcessServerDatabase) + ".");
        logger.info("Performance Data Warehouse database is now version "
                + ctx.getCurrentSchemaVersion(DatabasePointer.PerfServerDatabase) + ".");
      }
      logger.info("Database upgrade completed successfully.");
    }
    catch (Throwable e) {
      exception = e;
      logger.severe("Exception while upgrading your Alrano installation");
      logger.severe("Check the log files for details");
      // The message and stack trace are logged only at FINE, so they appear only when the logging
      // configuration lets FINE records through.
      logger.log(Level.FINE, e.getMessage(), e);
    } finally {
      // Runs on both success and failure, so the finished message is always logged.
      logger.info("IBM Business Process Manager V" + versionNumber + " Enterprise database upgrade program finished.");
    }

    if (exception != null) {
      // A non-zero status reports the failure to whatever launched the program. On success main
      // returns without calling System.exit.
      System.exit(1);
    }
  }
}
