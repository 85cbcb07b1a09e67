/*
 * Declares the client-side contract for repository work: projects, branches, snapshots, server
 * deployments, favourites, history, import and export, and copying or moving items between
 * projects. The @DelegateBean annotation names the JNDI constant and the remote interface this
 * delegate is tied to, and RepositoryServicesDelegateFactory obtains an implementation through the
 * Registry. Most operations are keyed by typed identifiers such as ID<POType.Branch> or
 * ID<POType.Snapshot>, so passing the wrong kind of identifier fails at compile time. A few
 * methods take a raw ID and so accept any kind. The item copy, move and revert methods take a
 * VersioningContext for the source, and most of them return a VersioningContext.
 */
package com.alvilin.client.delegate;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.RepositoryHistoryAction;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Deployment;
import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectDependency;
import com.alvilin.client.persistence.RepositoryHistory;
import com.alvilin.client.persistence.Server;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotWithDependentProjectsTO;
import com.alvilin.client.persistence.UserFavorite;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.diff.DiffResult;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.DeploymentPackageData;
import com.alvilin.data.MigrationInstruction;
import com.alvilin.data.ProcessAppDeployment;
import com.alvilin.expimp.ImportResult;
import com.alvilin.expimp.TWImportInfo;
import com.alvilin.expimp.pack.ExportImportPackage;
import com.alvilin.expimp.pack.InstallationPackage;
import com.alvilin.server.ejb.persistence.versioning.BranchCreationDetails;

import java.util.Collection;
import java.util.List;
import java.util.Map;

@DelegateBean(jndiConstant="EJB_REPOSITORY_SERVICES",remoteInterfaceName="com.alvilin.server.ejb.repositoryservices.RepositoryServices")
public interface RepositoryServicesDelegate
    extends AbstractDelegate
{
    /**
     * Every method declares AlraNoException, so callers must handle remote and lookup failures
     * as checked exceptions.
     */
    public com.alvilin.client.persistence.common.ID<POType.Repository> getRepositoryId()
        throws AlraNoException;

    /**
     * Takes the credentials as a String-to-String map, named as username to password, together
     * with the target Server and a versioning context, and returns a Deployment record.
     */
    public com.alvilin.client.persistence.Deployment deploySnapshot(com.alvilin.client.persistence.common.versioning.VersioningContext sc,
                                                                             com.alvilin.client.persistence.Server server,
                                                                             java.util.Map<String, String> username_password_map)
        throws AlraNoException;

    /**
     * Returns the same DiffResult type as getChangeLists, which takes a POType ahead of its two
     * snapshots.
     */
    public com.alvilin.client.persistence.common.diff.DiffResult compareSnapshots(com.alvilin.client.persistence.Snapshot snapshot_a,
                                                                                           com.alvilin.client.persistence.Snapshot snapshot_b)
        throws AlraNoException;

    /**
     * Takes the same pair of Snapshot arguments as compareSnapshots but returns a single Snapshot
     * instead of a diff.
     */
    public com.alvilin.client.persistence.Snapshot findCommonAncestor(com.alvilin.client.persistence.Snapshot snapshot_a,
                                                                               com.alvilin.client.persistence.Snapshot snapshot_b)
        throws AlraNoException;

    /**
     * Differs from compareSnapshots only by the leading POType argument, named snapshot_type.
     */
    public com.alvilin.client.persistence.common.diff.DiffResult getChangeLists(com.alvilin.client.persistence.common.POType snapshot_type,
                                                                                         com.alvilin.client.persistence.Snapshot snapshot1,
                                                                                         com.alvilin.client.persistence.Snapshot snapshot2)
        throws AlraNoException;


    /**
     * Unlike both createNewBranch overloads, this method takes a Project instead of a
     * VersioningContext.
     */
    public com.alvilin.client.persistence.Branch createNewBaselessBranch(java.lang.String branch_name,
                                                                                   com.alvilin.client.persistence.Project project)
        throws AlraNoException;

    /**
     * Matches the next overload except that it has no description argument; both take the
     * VersioningContext sc alongside the branch name.
     */
    public com.alvilin.client.persistence.Branch createNewBranch(java.lang.String branch_name,
                                                                          com.alvilin.client.persistence.common.versioning.VersioningContext sc)
        throws AlraNoException;

    public com.alvilin.client.persistence.Branch createNewBranch(java.lang.String branch_name,
                                                                          java.lang.String branch_description,
                                                                          com.alvilin.client.persistence.common.versioning.VersioningContext sc)
        throws AlraNoException;

    /**
     * Addresses an existing branch by its typed ID and returns a Branch after the name and
     * description are applied.
     */
    public com.alvilin.client.persistence.Branch updateBranch(ID<POType.Branch> branchId, String name, String description)
        throws AlraNoException;

    /**
     * The int argument is named numBranches, and the signature puts no bounds on it, which also
     * holds for getLastModifiedBranches.
     */
    public java.util.List<com.alvilin.client.persistence.Branch> getLastCreatedBranches(int numBranches)
        throws AlraNoException;

    public java.util.List<com.alvilin.client.persistence.Branch> getLastModifiedBranches(int numBranches)
        throws AlraNoException;


    /**
     * The id parameter is a raw ID, so favourites can be set on any kind of identified object, and
     * the boolean gives the new state.
     */
    public void setFavorite(ID<POType.User> userId, ID id, boolean favorite) throws AlraNoException;

    public boolean isFavorite(ID<POType.User> userId, ID id) throws AlraNoException;

    /**
     * This overload also takes a list of IDs named favorites, while the overload below takes only
     * the user.
     */
    public List<UserFavorite> getFavorites(ID<POType.User> userId, List<ID> favorites) throws AlraNoException;

    public List<UserFavorite> getFavorites(ID<POType.User> userId) throws AlraNoException;

	/**
	 * Takes a raw ID, as unArchive does, so any kind of identifier compiles here.
	 */
	public void archive(ID id)
		throws AlraNoException;

    public void unArchive(ID id)
		throws AlraNoException;

    /**
     * Keyed by server ID, this returns ProcessAppDeployment data objects, not the persistence
     * Deployment type that getDeployments returns.
     */
    public List<ProcessAppDeployment> getProcessAppDeployments(ID<POType.Server> id)
        throws AlraNoException;

	/**
	 * enableBranching and disableBranching both take only the project ID and return nothing.
	 */
	public void enableBranching(ID<POType.Project> projectId)
		throws AlraNoException;

    public void disableBranching(ID<POType.Project> projectId)
        throws AlraNoException;

    /**
     * Returns the new Project and a Branch together in one Pair, so callers need no second lookup,
     * and is_base_line is passed as a plain flag.
     */
    public Pair<Project,Branch> createNewProject(java.lang.String project_name,
                                         String prefix,
                                         String description,
                                         String workspace_name,
                                         boolean is_base_line)
            throws AlraNoException;

    public Project updateProject(ID<POType.Project> projectId, String name, String acronym, String description)
        throws AlraNoException;

    public int getBranchServerCount(ID<POType.Branch> branchId)
            throws AlraNoException;

    /**
     * deployment_info maps snapshot IDs to Long values, and isRedeploy is passed with the map.
     */
    public void updateDeploymentInfo(ID<POType.Server> server_id,
                                     Map<ID<POType.Snapshot>, Long> deployment_info,
                                     boolean isRedeploy)
        throws AlraNoException;

    /**
     * port and timeout_interval are Strings rather than numbers, so this signature does no numeric
     * check, and timeout is a separate boolean.
     */
    public Server registerServer(com.alvilin.client.persistence.common.ID<POType.Server> serverId, java.lang.String name,
                                 java.lang.String host, java.lang.String port, java.lang.String path,
                                 java.lang.String username,
                                 java.lang.String password, java.lang.String type, java.lang.String host_type,
                                 boolean timeout, java.lang.String timeout_interval)
        throws AlraNoException;

    public Server shutdownServer(com.alvilin.client.persistence.common.ID<POType.Server> serverId)
        throws AlraNoException;

    /**
     * The first parameter is named repository_id but is typed as a project ID, the same type that
     * getHistory takes.
     */
    public void addToHistory(ID<POType.Project> repository_id,
                             RepositoryHistoryAction history_entry)
        throws AlraNoException;

    public List<RepositoryHistory> getHistory(ID<POType.Project> projectId)
        throws AlraNoException;

    /**
     * Returns SnapshotWithDependentProjectsTO entries for a branch, with isTip passed as an extra
     * flag.
     */
    public List<SnapshotWithDependentProjectsTO> getToolkitSnapshots(ID<POType.Branch> branchId, boolean isTip)
        throws AlraNoException;

    /**
     * Produces an ExportImportPackage, the same type that importPackage accepts, so the output of
     * this method type-checks as that method's input.
     */
    public ExportImportPackage exportWithDependencies(com.alvilin.client.persistence.common.versioning.VersioningContext importContext)
        throws AlraNoException;

    public VersioningContext importUploadedFile(final String fileName)
        throws AlraNoException;

	/**
	 * promptForSubstitutions is a flag, while exportWithMigrationInstruction takes a map of
	 * default substitutions instead.
	 */
	public VersioningContext importPackage(ExportImportPackage importPackage, boolean promptForSubstitutions)
        throws AlraNoException;

    /**
     * Takes a list of AbstractRootPO objects and returns nothing, so a failure can surface only as
     * AlraNoException.
     */
    public void commitPOListFromImport(List<AbstractRootPO> po)
		throws AlraNoException;

    public boolean checkSystemDataAccess()
        throws AlraNoException;

    /**
     * addProjectDependency, updateProjectDependency and ignoreProjectDependencyUpdate all take a
     * VersioningContext and a snapshot ID named toBeImported. The last two also take the existing
     * dependency's ID, and all three return a ProjectDependency.
     */
    public ProjectDependency addProjectDependency(VersioningContext importContext, ID<POType.Snapshot> toBeImported)
        throws AlraNoException;
    
    public ProjectDependency updateProjectDependency(VersioningContext importContext, ID<POType.ProjectDependency> projectDependencyID, ID<POType.Snapshot> toBeImported)
        throws AlraNoException;

    public ImportResult importModel(VersioningContext branchContext, TWImportInfo importInfo)
        throws AlraNoException;

    /**
     * Takes BranchCreationDetails from the server EJB persistence package and a String path named
     * bpuPath, and returns a VersioningContext.
     */
    public VersioningContext import60Model(BranchCreationDetails creationDetails, String bpuPath )
        throws AlraNoException;

    public ProjectDependency ignoreProjectDependencyUpdate(VersioningContext importContext, ID<POType.ProjectDependency> projectDependencyID, ID<POType.Snapshot> toBeImported)
        throws AlraNoException;

    public void removeProjectDependency(VersioningContext currentContext, ID<POType.ProjectDependency> id)
        throws AlraNoException;

    /**
     * createSnapshot and updateSnapshot both take a name and a description, but creation is keyed
     * by branch ID and update by snapshot ID.
     */
    public Snapshot createSnapshot(ID<POType.Branch> branchId, String name, String description)
        throws AlraNoException;

    public Snapshot updateSnapshot(ID<POType.Snapshot> snapshotId, String name, String description)
        throws AlraNoException;

    /**
     * revertItems and the copy, duplicate and move methods below all take a VersioningContext and
     * a Collection of raw IDs naming the items to act on.
     */
    public VersioningContext revertItems(VersioningContext srcCtx, Collection<ID> ids)
        throws AlraNoException;

    public VersioningContext copyItemsToTip(VersioningContext importContext, Collection<ID> ids)
        throws AlraNoException;

    /**
     * Unlike the item methods around it, this returns the resulting Project and Branch as a Pair.
     */
    public Pair<Project,Branch> cloneProject(VersioningContext importContext)
        throws AlraNoException;

    /**
     * The new-project variants take a project name and a sharing flag, while the existing-project
     * variants take the target branch ID instead.
     */
    public VersioningContext copyItemsToNewProject(VersioningContext importContext, String projectName, boolean isClonedShared, Collection<ID> ids)
        throws AlraNoException;

    public VersioningContext copyItemsToExistingProject(VersioningContext importContext, ID<POType.Branch> branchId, Collection<ID> ids)
        throws AlraNoException;

    public VersioningContext duplicateItemsWithinProject(VersioningContext importContext, Collection<ID> ids)
        throws AlraNoException;

    public VersioningContext moveItemsToNewProject(VersioningContext importContext, String projectName, boolean isMovedShared, Collection<ID> ids)
        throws AlraNoException;

    public VersioningContext moveItemsToExistingProject(VersioningContext importContext, ID<POType.Branch> branchId, Collection<ID> ids)
        throws AlraNoException;

    /**
     * The bound T extends POType.WithUUID<T> ties the returned TWTreeElement to the same type as
     * the Reference, so callers need no cast.
     */
    public <T extends POType.WithUUID<T>> TWTreeElement<T> getBrokenReference(VersioningContext importContext, Reference<T> ref)
        throws AlraNoException;

    /**
     * Lacks the public modifier, but interface methods are implicitly public, so it is callable
     * like the rest, and length is a long.
     */
    ManagedAsset createManagedAsset(VersioningContext importContext, String name, ManagedAsset.AssetType assetType, String mimeType, String assetPath, long length)
        throws AlraNoException;

    public void setDefaultWorkspace(ID<POType.Branch> branchId)
        throws AlraNoException;

    public void setDefaultSnapshot(ID<POType.Snapshot> snapshotId)
        throws AlraNoException;

    /**
     * numSnapshots is a single int count, while getSnapshotRange below takes two ints named e and
     * ne instead.
     */
    public List<Snapshot> getLastNSnapshots(ID<POType.Branch> branchId, int numSnapshots)
        throws AlraNoException;

    /**
     * Returns a long for the branch rather than any snapshots, the same long-returning form that
     * the other getLast...CacheUpdate methods use.
     */
    public long getLastSnapshotCacheUpdate(ID<POType.Branch> branchId)
        throws AlraNoException;

    public List<Snapshot> getAllNamedSnapshots(ID<POType.Branch> branchId)
        throws AlraNoException;

    public List<Snapshot> getSnapshotRange(ID<POType.Branch> branchId, int e, int ne)
        throws AlraNoException;

    /**
     * Takes the same two int arguments, e and ne, as getSnapshotRange.
     */
    public List<RepositoryHistory> getHistoryRange(ID<POType.Project> repositoryId, int e, int ne)
        throws AlraNoException;

    public long getLastRepositoryHistoryCacheUpdate(ID<POType.Project> repositoryId)
        throws AlraNoException;

    /**
     * showArchived is passed to each of the three project listing methods and to
     * getLastProjectCacheUpdate.
     */
    public List<Project> getAllProjects(boolean showArchived)
        throws AlraNoException;

    /**
     * Adds a user ID to the showArchived flag, while getAllReadableProjects takes no user.
     */
    public List<Project> getProjectReadableBy(ID<POType.User> userId, boolean showArchived)
        throws AlraNoException;

    public List<Project> getAllReadableProjects(boolean showArchived)
        throws AlraNoException;

    public long getLastProjectCacheUpdate(boolean showArchived)
        throws AlraNoException;

    /**
     * This is the only cache-update query in the interface that takes no argument.
     */
    public long getLastSnapshotDeploymentCacheUpdate()
        throws AlraNoException;

    public List<Deployment> getDeployments(ID<POType.Snapshot> snapshotId)
        throws AlraNoException;

    public long getLastServerDeploymentCacheUpdate(ID<POType.Server> serverId)
        throws AlraNoException;

    /**
     * Takes the snapshot ID, a list of MigrationInstruction, a package and an InstallationStatus
     * object, and returns nothing.
     */
    public void performInstallationAndMigration(ID<POType.Snapshot> snapshotId,
                                                List<MigrationInstruction> instructions,
                                                ExportImportPackage E_I_PAck,
                                                InstallationStatus status)
        throws AlraNoException;

    /**
     * Returns an InstallationPackage rather than the ExportImportPackage that
     * exportWithDependencies produces.
     */
    public InstallationPackage exportWithMigrationInstruction(VersioningContext importContext,
                                                              Map<String, String> defaultSubstitutions)
        throws AlraNoException;

    /**
     * Needs both the snapshot ID and the server ID to select the package.
     */
    public DeploymentPackageData retrieveDeploymentPackage(ID<POType.Snapshot> id, ID<POType.Server> serverId)
        throws AlraNoException;
}
