/*
 * Declares the remote EJB contract for a repository service, covering projects, branches,
 * snapshots, toolkit dependencies, favorites, servers, deployments, import and export, and copying
 * or moving items between projects. Clients get a stub from RepositoryServicesHome.create() and
 * call these methods over RMI. Every argument and result must therefore be serializable or itself
 * remote. Many operations take a VersioningContext, and several return a new VersioningContext of
 * the same type. The caller can pass that returned context into later calls.
 */
package com.alvilin.server.ejb.repositoryservices;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.RepositoryHistoryAction;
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

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Remote EJB interface for repository operations. Every method also declares RemoteException, so
 * callers must handle transport failures as well as AlraNoException.
 */
@SuppressWarnings({"JavadocReference"})
public interface RepositoryServices extends EJBObject
{
	// Takes no arguments. The result is typed to POType.Repository, so the compiler rejects
	// passing it where another kind of ID is expected.
	public ID<POType.Repository> getRepositoryId() throws RemoteException, AlraNoException;

	// The options map is untyped String to String, the same shape exportWithMigrationInstruction
	// accepts. Unknown keys are not caught at compile time.
	public Deployment deploySnapshot(VersioningContext context, Server targetServer, Map<String, String> options) throws RemoteException, AlraNoException;

	// Takes the same two snapshots as findCommonAncestor and getChangeLists. Swapping the
	// arguments still compiles, because both have the same type.
	public DiffResult compareSnapshots(Snapshot firstSnapshot, Snapshot secondSnapshot) throws RemoteException, AlraNoException;


	public Snapshot findCommonAncestor(Snapshot firstSnapshot, Snapshot secondSnapshot) throws RemoteException, AlraNoException;

	
	// Like compareSnapshots, but with a POType first argument that narrows the DiffResult to one
	// kind of object.
	public DiffResult getChangeLists(POType type, Snapshot firstSnapshot, Snapshot secondSnapshot) throws RemoteException, AlraNoException;


	/**
	 * creates a new branch with no baseline for a given project
	 */
	public Branch createNewBaselessBranch(String newBranchName, Project project) throws RemoteException, AlraNoException;

	
	// Overload without a description. Both overloads take the name and the VersioningContext to
	// branch from.
	public Branch createNewBranch(String branchName, VersioningContext repositoryContext) throws RemoteException, AlraNoException;

	public Branch createNewBranch(String branchName, String branchDescription, VersioningContext repositoryContext) throws RemoteException, AlraNoException;


	// Addresses the branch by its typed ID rather than a Branch object, and returns the updated
	// Branch.
	public Branch updateBranch(ID<POType.Branch> branchId, String newBranchName, String newDescription) throws RemoteException, AlraNoException;


	// The count argument bounds the size of the returned list. getLastModifiedBranches uses the
	// same convention.
	public List<Branch> getLastCreatedBranches(int count) throws RemoteException, AlraNoException;


	public List<Branch> getLastModifiedBranches(int count) throws RemoteException, AlraNoException;


	// favoriteId is a raw ID, so any kind of item can be marked. The same raw type is used by
	// isFavorite and both getFavorites overloads.
	public void setFavorite(ID<POType.User> userId, ID favoriteId, boolean isFavorite) throws RemoteException, AlraNoException;


	public boolean isFavorite(ID<POType.User> userId, ID favoriteId) throws RemoteException, AlraNoException;


	/**
	 * this returns any userfavorites for the given userId and list of favoriteIds
	 */
	public List<UserFavorite> getFavorites(ID<POType.User> userId, List<ID> favoriteIds) throws RemoteException, AlraNoException;


	/**
	 * this returns all userfavorites for the given userId
	 */
	public List<UserFavorite> getFavorites(ID<POType.User> userId) throws RemoteException, AlraNoException;

	// Takes a raw ID like unArchive, so one pair of calls serves every archivable item kind.
	public void archive(ID itemId) throws RemoteException, AlraNoException;

	public void unArchive(ID itemId) throws RemoteException, AlraNoException;


	public List<ProcessAppDeployment> getProcessAppDeployments(ID<POType.Server> serverId)
		throws RemoteException, AlraNoException;


	// Inverse of disableBranching. Both take only the project ID.
	public void enableBranching(ID<POType.Project> projectId) throws RemoteException, AlraNoException;


	public void disableBranching(ID<POType.Project> projectId) throws RemoteException, AlraNoException;


	// Creates a project and its first branch in one call and returns both as a Pair.
	// enableBranching sets the same project flag that enableBranching and disableBranching toggle.
	public Pair<Project,Branch> createNewProject(String requestedProjectName, String requestedBranchName, 
			String projectDescription, String branchDescription,
			boolean enableBranching) throws RemoteException, AlraNoException;


	// All replacement values are plain Strings, so passing them in the wrong order still compiles.
	public Project updateProject(ID<POType.Project> projectId, String newProjectName, String newProjectNievString, String newProjectDescription) throws RemoteException, AlraNoException;

	public int getBranchServerCount(ID<POType.Branch> branchId) throws RemoteException, AlraNoException;

	// Each map entry pairs a snapshot ID with a Long. removeUnknownEntries chooses whether
	// snapshots absent from the map are dropped for this server.
	public void updateDeploymentInfo(ID<POType.Server> serverId, Map<ID<POType.Snapshot>, Long> snapshotIdsWithLastDeploymentTime, boolean removeUnknownEntries) throws RemoteException, AlraNoException;


	// Nine of the parameters are Strings, including port. A misordered call compiles silently, so
	// match the parameter names when calling.
	public Server registerServer(ID<POType.Server> serverId, String name, String hostname, String port, String serverType, String protocol, String contextPath, String serverDescription, String serverNievString, boolean checkServerType, String contextRoot) throws RemoteException, AlraNoException;


	public Server shutdownServer(ID<POType.Server> serverId) throws RemoteException, AlraNoException;

	public void addToHistory(ID<POType.Project> projectId, RepositoryHistoryAction action) throws RemoteException, AlraNoException;

	public List<RepositoryHistory> getHistory(ID<POType.Project> projectId) throws RemoteException, AlraNoException;

	// The boolean chooses whether each returned entry also carries the snapshots of dependent
	// projects.
	public List<SnapshotWithDependentProjectsTO> getToolkitSnapshots(ID<POType.Branch> requestedBranchId, boolean includeDependentSnapshots)
		throws RemoteException, AlraNoException;


	public ExportImportPackage exportWithDependencies(final VersioningContext repositoryContext)
		throws RemoteException, AlraNoException;

	// Takes only a file name, not the file contents.
	public VersioningContext importUploadedFile(final String fileName)
		throws RemoteException, AlraNoException;

	// The overwrite flag governs clashes with existing content.
	public VersioningContext importPackage(final ExportImportPackage pack, boolean overwrite)
		throws RemoteException, AlraNoException;

	// Receives root objects as a List, so they are handed over in the caller's order.
	public void commitPOListFromImport(final List<AbstractRootPO> poList)
		throws RemoteException, AlraNoException;


	public boolean checkSystemDataAccess()
		throws RemoteException, AlraNoException;

	// Adds a dependency of the context's project on a toolkit snapshot. The update, ignore and
	// remove operations below address that dependency afterwards by its ProjectDependency ID.
	public ProjectDependency addProjectDependency(final VersioningContext repositoryContext, ID<POType.Snapshot> toolkitSnapshotId)
		throws RemoteException, AlraNoException;

	public ProjectDependency updateProjectDependency(final VersioningContext repositoryContext, ID<POType.ProjectDependency> toolkitDependencyId, ID<POType.Snapshot> toolkitSnapshotId)
		throws RemoteException, AlraNoException;

	public ImportResult importModel(final VersioningContext repositoryContext, final TWImportInfo importInfo)
		throws RemoteException, AlraNoException;

	public VersioningContext import60Model(final BranchCreationDetails branchCreationDetails, final String importFileName)
		throws RemoteException, AlraNoException;


	// Same arguments as updateProjectDependency, and it also returns the ProjectDependency.
	public ProjectDependency ignoreProjectDependencyUpdate(final VersioningContext repositoryContext, ID<POType.ProjectDependency> toolkitDependencyId, ID<POType.Snapshot> toolkitSnapshotId)
		throws RemoteException, AlraNoException;

	public void removeProjectDependency(final VersioningContext repositoryContext, ID<POType.ProjectDependency> toolkitDependencyId)
		throws RemoteException, AlraNoException;


	// Creates the snapshot on the branch given by ID. updateSnapshot later changes its name and
	// description by snapshot ID.
	public Snapshot createSnapshot(ID<POType.Branch> branchId, String snapshotName, String snapshotDescription) throws RemoteException, AlraNoException;

	public Snapshot updateSnapshot(ID<POType.Snapshot> snapshotId, String newSnapshotName, String newDescription) throws RemoteException, AlraNoException;


	// Takes the IDs as a Collection, so any collection type works. The other item operations below
	// do the same.
	public VersioningContext revertItems(VersioningContext context, Collection<ID> itemIdsToRevert) throws RemoteException, AlraNoException;


	public VersioningContext copyItemsToTip(VersioningContext context, Collection<ID> itemIdsToCopy) throws RemoteException, AlraNoException;

	public Pair<Project, Branch> cloneProject(VersioningContext context) throws RemoteException, AlraNoException;


	// Like moveItemsToNewProject, it takes the new branch name and enableBranching flag used by
	// createNewProject.
	public VersioningContext copyItemsToNewProject(VersioningContext context, String newBranchName,
			boolean enableBranching, Collection<ID> itemIdsToCopy) throws RemoteException, AlraNoException;

	
	public VersioningContext copyItemsToExistingProject(VersioningContext context, 
			ID<POType.Branch> targetBranchId, Collection<ID> itemIdsToCopy) throws RemoteException, AlraNoException;


	public VersioningContext duplicateItemsWithinProject(VersioningContext context, 
			Collection<ID> itemIdsToCopy) throws RemoteException, AlraNoException;


	// The collection parameter is named itemIdsToCopy, the same as in the copy operations.
	public VersioningContext moveItemsToNewProject(VersioningContext context, String newBranchName,
			boolean enableBranching, Collection<ID> itemIdsToCopy) throws RemoteException, AlraNoException;

	public VersioningContext moveItemsToExistingProject(VersioningContext context, 
			ID<POType.Branch> targetBranchId, Collection<ID> itemIdsToCopy) throws RemoteException, AlraNoException;


	// Generic in T, which is bounded by POType.WithUUID<T>. The returned TWTreeElement carries the
	// same T as the broken reference passed in.
	public <T extends POType.WithUUID<T>> TWTreeElement<T> getBrokenReference(VersioningContext context, 
			Reference<T> brokenReference) throws RemoteException, AlraNoException;


	// size is a long, so assets beyond the int range are expressible.
	public ManagedAsset createManagedAsset(VersioningContext context, String assetName, ManagedAsset.AssetType assetType, 
			String original, String ref, long size) throws RemoteException, AlraNoException;



	// Takes a branch ID, while setDefaultSnapshot takes a snapshot ID.
	public void setDefaultWorkspace(ID<POType.Branch> defaultWorkspaceId) throws RemoteException, AlraNoException;

	public void setDefaultSnapshot(ID<POType.Snapshot> defaultSnapshotId) throws RemoteException, AlraNoException;


	public List<Snapshot> getLastNSnapshots(ID<POType.Branch> branchId, int n) throws RemoteException, AlraNoException;


	// Keyed by the same branch ID as getLastNSnapshots, getAllNamedSnapshots and getSnapshotRange.
	public long getLastSnapshotCacheUpdate(ID<POType.Branch> branchId) throws RemoteException, AlraNoException;

    public List<Snapshot> getAllNamedSnapshots(ID<POType.Branch> branchId) throws RemoteException, AlraNoException;

	// start and end are ints. getHistoryRange uses the same pair for project history.
	public List<Snapshot> getSnapshotRange(ID<POType.Branch> branchId, int start, int end) throws RemoteException, AlraNoException;

	public List<RepositoryHistory> getHistoryRange(ID<POType.Project> projectId, int start, int end) throws RemoteException, AlraNoException;


	// Keyed by the same project ID as getHistory and getHistoryRange.
	public long getLastRepositoryHistoryCacheUpdate(ID<POType.Project> projectId) throws RemoteException, AlraNoException;

	// The boolean chooses whether the logged-in user's permissions filter the list.
	public List<Project> getAllProjects(boolean useLoggedInUserPermissions) throws RemoteException, AlraNoException;

	// Filters by an explicit user ID instead of the logged-in user. includeArchived works as in
	// getAllReadableProjects.
	public List<Project> getProjectReadableBy(ID<POType.User> userId, boolean includeArchived) throws RemoteException, AlraNoException;

	public List<Project> getAllReadableProjects(boolean includeArchived) throws RemoteException, AlraNoException;

	// The includeArchived flag matches the one on the readable-project queries.
	public long getLastProjectCacheUpdate(boolean includeArchived) throws RemoteException, AlraNoException;

	public long getLastSnapshotDeploymentCacheUpdate() throws RemoteException, AlraNoException;

	public List<Deployment> getDeployments(ID<POType.Snapshot> snapshotId) throws RemoteException, AlraNoException;

	// Keyed by server ID, as getProcessAppDeployments is.
	public long getLastServerDeploymentCacheUpdate(ID<POType.Server> serverId) throws RemoteException, AlraNoException;

	// Returns nothing. The caller supplies the InstallationStatus object, the ordered instruction
	// list and the package together.
	public void performInstallationAndMigration(ID<POType.Snapshot> snapshotId,
			List<MigrationInstruction> instructions,
			ExportImportPackage pack, InstallationStatus status) throws RemoteException, AlraNoException;

	// Returns an InstallationPackage, unlike exportWithDependencies, which returns an
	// ExportImportPackage.
	public InstallationPackage exportWithMigrationInstruction(VersioningContext context, Map<String, String> options)
			throws RemoteException, AlraNoException;

	// Needs both a snapshot ID and a server ID to identify the package.
	public DeploymentPackageData retrieveDeploymentPackage(ID<POType.Snapshot> snapshotId, ID<POType.Server> serverId) throws RemoteException, AlraNoException;
}
