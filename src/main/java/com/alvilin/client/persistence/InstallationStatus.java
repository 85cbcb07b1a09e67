/*
 * Installation progress and error states, each with a fixed integer code from 0 to 12 that is what
 * gets persisted. valueOf(long) maps a stored code back to its constant.
 */
package com.alvilin.client.persistence;

public enum InstallationStatus
{

    Scheduled(0),
    CreatingPackage(1),
    PackageCreated(2),
    PackageInstalled(3),
    InstalledPackagedError(4),
    InstallationServiceExecuted(5),
    ExecuteInstallationServiceError(6),
    GlobalAssetMigrated(7),
    InstalledWithGlobalMigrationError(8),
    InstalledWithInstanceMigrationError(9),
    InstalledSuccessfully(10),
    IncompleteInstancesMigrated(11),
    InstancedMigrated(12);

    /**
     * Codes are unique across the constants, so valueOf matches at most one.
     */
    private int statusCode;

    private InstallationStatus(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public static InstallationStatus valueOf(long statusCode)
    {
        // A linear scan over all 13 constants; for example, 7 returns GlobalAssetMigrated, and 13
        // reaches the throw below.
        for (InstallationStatus status: InstallationStatus.values())
        {
            if (status.getStatusCode() == statusCode)
                return status;
        }
        throw new IllegalArgumentException("Unknown status code: " + statusCode);
    }

}
