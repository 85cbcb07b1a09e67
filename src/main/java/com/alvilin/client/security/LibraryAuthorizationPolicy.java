package com.alvilin.client.security;

import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Server;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.util.List;

/**
 * Provides authorization for actions in the project library's user interface that use the service layer. For authorization on the data beans, use {@link PersistenceAuthorizationPolicy}.
 */
public interface LibraryAuthorizationPolicy {

    /* Dependency */
    public void assertAddProjectDependencyOnSnapshot(VersioningContext versioningContext, ID<POType.Snapshot> snapshotID);

    /**
     * Unlike most checks here, the dependency checks take the versioning context the change would
     * be made in, as well as the target ID.
     */
    public void assertRemoveProjectDependency(VersioningContext versioningContext, ID<POType.ProjectDependency> projectDependencyID);

    /* Library and deployment server */
    public void assertViewSharedModels() throws AlraNoException;

    /* Project */
    public void assertCreateProject() throws AlraNoException;

    /* Process App */
    public void assertCreateProcessApp() throws AlraNoException;

    /* Branch */
    public void assertCreateBranch(ID<POType.Snapshot> branchSnapshotId);

    /* Snapshot  */
    public void assertCreateSnapshot(ID<POType.Branch> snapshotBranchId);

    /**
     * Performs authorization checks on whether a direct, logged-in user can open the history view on the project.
     * @param projectId The project to check.
     * @throws AlraNoException if the user is not authorized.
     */
    public void assertViewHistory(ID<POType.Project> projectId) throws AlraNoException;

    /**
     * Project-scoped admin check; the overload with no arguments covers the whole server.
     */
    public void assertViewAdmin(ID<POType.Project> projectId);

    public void assertEditProject(ID<POType.Project> projectId);

    public void assertEnableWorkspaces(ID<POType.Project> projectId);

    public void assertArchiveProject(ID<POType.Project> projectId);

    public void assertViewArchivedWorkspaces(ID<POType.Project> projectId);

    public void assertEditBranch(ID<POType.Branch> branchId);

    public void assertArchiveBranch(ID<POType.Branch> branchId);

    /**
     * Determines if a direct, logged-in user can edit the snapshot.
     */
    public void assertEditSnapshot(ID<POType.Snapshot> snapshotId);

    public void assertReadSnapshot(ID<POType.Snapshot> snapshotId);

    public void assertExportSnapshot(ID<POType.Snapshot> snapshotId);

    /**
     * Deploy is checked against the target server as well as the snapshot, so the same snapshot
     * may pass for one server and fail for another.
     */
    public void assertDeploySnapshot(ID<POType.Snapshot> snapshotId, Server server) throws AlraNoException;

    public void assertArchiveSnapshot(ID<POType.Snapshot> snapshotId);

    public void assertOpenBranchInDesigner(ID<POType.Branch> branchId);

    public void assertOpenSnapshotInDesigner(ID<POType.Snapshot> snapshotId);

    /* Deployment Server and Runtime */
    public void assertViewServers();

    public void assertCreateOfflineServer();

    /**
     * Server-wide admin check, distinct from the per-project overload above.
     */
    public void assertViewAdmin();
    
    public void assertManageUsers();

    /**
     * Filters a list of projects; callers should use the returned list rather than assume the
     * input was changed.
     */
    public List<Project> filterProjects(List<Project> projects) throws AlraNoException;

    /**
     * Filters a list of snapshots; as with projects, callers should use the returned list.
     */
    public List<Snapshot> filterSnapshots(List<Snapshot> snapshots) throws AlraNoException;

}
