package com.alvilin.tools.dbupgrade;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The database upgrade program runs its steps against the server's database. A
 * performance database recorded at 7.5.0 is brought to 7.5.1; the process server database, at the
 * current version, is left alone (and main returns instead of exiting).
 */
public class UpgradeDatabaseTest {

    @Test
    public void upgradesADatabaseRecordedAtAnOlderVersion() {
        UpgradeContext ctx = new UpgradeContext();
        // Precondition: the process server database is already at the current version, so only the
        // performance database needs steps.
        assertEquals("7.5.1", ctx.getCurrentSchemaVersion(DatabasePointer.ProcessServerDatabase));
        ctx.setCurrentSchemaVersion(DatabasePointer.PerfServerDatabase, "7.5.0");

        // main must return rather than exit, or the test JVM would end here.
        UpgradeDatabase.main(new String[0]);

        assertEquals("7.5.1", ctx.getCurrentSchemaVersion(DatabasePointer.PerfServerDatabase));
        assertEquals("7.5.1", ctx.getCurrentSchemaVersion(DatabasePointer.ProcessServerDatabase));
    }
}
