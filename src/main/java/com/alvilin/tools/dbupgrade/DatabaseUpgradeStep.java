package com.alvilin.tools.dbupgrade;

/**
 * One step of the database upgrade. The upgrade asks each step in turn whether it applies to the
 * databases as the steps before it left them, and runs it if so.
 */
public interface DatabaseUpgradeStep
{
   /** A one-line description for the upgrade log. */
   public String getDescription();

   /** True when this step applies to the databases in their current state. */
   public boolean shouldExecute(UpgradeContext ctx);

   /**
    * Called only after shouldExecute returned true. An exception thrown here stops the whole
    * upgrade, and the later steps are not run.
    */
   public void execute(UpgradeContext ctx) throws Exception;
}
