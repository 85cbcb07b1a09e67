/*
 * Mixes nine string settings with three int settings in one bean. Each field is read and written
 * only through its own accessor pair, with no validation, so strings start null and ints start 0
 * until a setter runs. The int settings are primitives, so a caller can never tell an unset value
 * from an explicit 0.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class RepositoryConfig implements java.io.Serializable
{
    /**
     * An explicit ID keeps serialized forms readable across field changes; an int missing from an
     * older stream reads back as 0 and a string as null.
     */
    private static final long serialVersionUID = 1L;

    private String selectDistinctGuids;
    private String selectLastModifiedBranches;
    private String selectHistoryRangeInProject;
    /**
     * The name is used as it stands; its accessors are getSelectLastEnnSnapshotsInBranch and
     * setSelectLastEnnSnapshotsInBranch.
     */
    private String selectLastEnnSnapshotsInBranch;
    private String selectNamedSnapshotRangeInBranch;
    private String selectDeploymentsInfoByServer;
    /**
     * The three ints below accept any value: 0 and negatives are stored without complaint, so a
     * caller reading them sees exactly what was set, for example setConcreteSnapshotGap(-5) makes
     * getConcreteSnapshotGap return -5.
     */
    private int snapshotCacheSizePerBranch;
    private int concreteSnapshotGap;
    private int maxCachedObjectsDuringRefactoring;
    /**
     * Held as a String, not an int, so it is stored and returned as text with no numeric
     * conversion here.
     */
    private String numberOfServersWithDeploymentsForBranch;
    private String selectToolkitSnapshotsWithDependentProjects;
    private String selectBpdInstanceFromDeployedSnapshot;

    public String getSelectDistinctGuids()
    {
        return selectDistinctGuids;
    }

    public void setSelectDistinctGuids(String selectDistinctGuids)
    {
        this.selectDistinctGuids = selectDistinctGuids;
    }

    public String getSelectLastModifiedBranches()
    {
        return selectLastModifiedBranches;
    }

    public void setSelectLastModifiedBranches(String selectLastModifiedBranches)
    {
        this.selectLastModifiedBranches = selectLastModifiedBranches;
    }

    public String getSelectHistoryRangeInProject()
    {
        return selectHistoryRangeInProject;
    }

    public void setSelectHistoryRangeInProject(String selectHistoryRangeInProject)
    {
        this.selectHistoryRangeInProject = selectHistoryRangeInProject;
    }

    public String getSelectLastEnnSnapshotsInBranch()
    {
        return selectLastEnnSnapshotsInBranch;
    }

    public void setSelectLastEnnSnapshotsInBranch(String selectLastEnnSnapshotsInBranch)
    {
        this.selectLastEnnSnapshotsInBranch = selectLastEnnSnapshotsInBranch;
    }

    public String getSelectNamedSnapshotRangeInBranch()
    {
        return selectNamedSnapshotRangeInBranch;
    }

    public void setSelectNamedSnapshotRangeInBranch(String selectNamedSnapshotRangeInBranch)
    {
        this.selectNamedSnapshotRangeInBranch = selectNamedSnapshotRangeInBranch;
    }

    public String getSelectDeploymentsInfoByServer()
    {
        return selectDeploymentsInfoByServer;
    }

    public void setSelectDeploymentsInfoByServer(String selectDeploymentsInfoByServer)
    {
        this.selectDeploymentsInfoByServer = selectDeploymentsInfoByServer;
    }

    /**
     * Primitive return, so there is no null: an unset value comes back as 0.
     */
    public int getSnapshotCacheSizePerBranch()
    {
        return snapshotCacheSizePerBranch;
    }

    public void setSnapshotCacheSizePerBranch(int snapshotCacheSizePerBranch)
    {
        this.snapshotCacheSizePerBranch = snapshotCacheSizePerBranch;
    }

    public int getConcreteSnapshotGap()
    {
        return concreteSnapshotGap;
    }

    public void setConcreteSnapshotGap(int concreteSnapshotGap)
    {
        this.concreteSnapshotGap = concreteSnapshotGap;
    }

    public int getMaxCachedObjectsDuringRefactoring()
    {
        return maxCachedObjectsDuringRefactoring;
    }

    /**
     * Stores the int as given; values near Integer.MAX_VALUE are kept unchanged since no
     * arithmetic is done on them here.
     */
    public void setMaxCachedObjectsDuringRefactoring(int maxCachedObjectsDuringRefactoring)
    {
        this.maxCachedObjectsDuringRefactoring = maxCachedObjectsDuringRefactoring;
    }

    public String getNumberOfServersWithDeploymentsForBranch()
    {
        return numberOfServersWithDeploymentsForBranch;
    }

    public void setNumberOfServersWithDeploymentsForBranch(String numberOfServersWithDeploymentsForBranch)
    {
        this.numberOfServersWithDeploymentsForBranch = numberOfServersWithDeploymentsForBranch;
    }

    public String getSelectToolkitSnapshotsWithDependentProjects()
    {
        return selectToolkitSnapshotsWithDependentProjects;
    }

    public void setSelectToolkitSnapshotsWithDependentProjects(String selectToolkitSnapshotsWithDependentProjects)
    {
        this.selectToolkitSnapshotsWithDependentProjects = selectToolkitSnapshotsWithDependentProjects;
    }

    public String getSelectBpdInstanceFromDeployedSnapshot()
    {
        return selectBpdInstanceFromDeployedSnapshot;
    }

    /**
     * Like the rest, this setter only replaces the stored reference.
     */
    public void setSelectBpdInstanceFromDeployedSnapshot(String selectBpdInstanceFromDeployedSnapshot)
    {
        this.selectBpdInstanceFromDeployedSnapshot = selectBpdInstanceFromDeployedSnapshot;
    }
}
