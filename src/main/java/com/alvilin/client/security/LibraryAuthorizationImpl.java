/*
 * Enforces the library's authorization policy. Each assert method runs one or two permission
 * checks through AuthorizationUtils, and on failure calls deny, which throws
 * AuthorizationDeniedException; returning normally means the action is allowed. Context, snapshot,
 * branch and project checks let an administrator through first and otherwise resolve to a
 * permission on the owning project, so a snapshot or branch check is in effect a project check.
 * Repository checks query the repository itself. The two filter methods delegate to the shared
 * READ filter.
 */
package com.alvilin.client.security;

import com.alvilin.client.SystemToolkit;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Server;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.security.TWPermission;

import java.util.List;

public class LibraryAuthorizationImpl implements LibraryAuthorizationPolicy
{
    
    @Override
    public void assertAddProjectDependencyOnSnapshot(VersioningContext rootContext, ID<POType.Snapshot> targetSnapshotId)
    {
        // Both ends of the dependency are checked: WRITE on the project the root context resolves
        // to through its snapshot, then READ on the target snapshot's project. The write check
        // runs first, so its message is the one shown when both fail.
        if ( !AuthorizationUtils.checkPermission(rootContext, TWPermission.WRITE) )
            AuthorizationUtils.deny("You are not authorized to add dependencies");
        if ( !AuthorizationUtils.checkSnapshotPermission(targetSnapshotId, TWPermission.READ) )
            AuthorizationUtils.deny("You are not authorized to access the target snapshot");
    }

    @Override
    public void assertRemoveProjectDependency(VersioningContext rootContext, ID<POType.ProjectDependency> projectDependencyId)
    {
        // Only WRITE on the root side is tested; the dependency id is not used by this check.
        if ( !AuthorizationUtils.checkPermission(rootContext, TWPermission.WRITE) )
            AuthorizationUtils.deny("You are not authorized to remove this dependency");
    }

    @Override
    public void assertArchiveProject(ID<POType.Project> projectId)
    {
        // Archiving a project needs ADMINISTRATION on it, while archiving a snapshot or branch
        // needs only WRITE.
        if ( !AuthorizationUtils.checkProjectPermission(projectId, TWPermission.ADMINISTRATION) )
            AuthorizationUtils.deny("You are not authorized to archive this process app or toolkit");
    }

    @Override
    public void assertArchiveSnapshot(ID<POType.Snapshot> snapshotId)
    {
        if ( !AuthorizationUtils.checkSnapshotPermission(snapshotId, TWPermission.WRITE) )
            AuthorizationUtils.deny("You are not authorized to archive this snapshot");
    }

    @Override
    public void assertCreateOfflineServer()
    {
        // Repository ADMINISTRATION is the same test that isAdministrator uses, so only
        // administrators pass.
        if ( !AuthorizationUtils.checkRepositoryPermission(TWPermission.ADMINISTRATION) )
            AuthorizationUtils.deny("TODO");
    }

    @Override
    public void assertCreateProject()
    {
        // READ on the repository is enough; no project-level permission is consulted.
        if ( !AuthorizationUtils.checkRepositoryPermission(TWPermission.READ) )
            AuthorizationUtils.deny("You are not authorized to create process apps or toolkits");
    }
    
    @Override
    public void assertCreateProcessApp()
    {
        // Passes if either check holds, so a user without repository READ is still allowed if they
        // can read the system toolkit project. Because && short-circuits, the toolkit lookup runs
        // only when the repository check fails.
        if ( !AuthorizationUtils.checkRepositoryPermission(TWPermission.READ)
            && !AuthorizationUtils.checkProjectPermission(SystemToolkit.PROJECT_ID, TWPermission.READ) )
            AuthorizationUtils.deny("You are not authorized to create process apps or toolkits");
    }

    @Override
    public void assertCreateBranch(ID<POType.Snapshot> snapshotId)
    {
        // Creating a workspace from a snapshot requires WRITE on that snapshot's project.
        if ( !AuthorizationUtils.checkSnapshotPermission(snapshotId, TWPermission.WRITE) )
            AuthorizationUtils.deny("You are not authorized to create workspaces");
    }
    
    @Override
    public void assertCreateSnapshot(ID<POType.Branch> branchId)
    {
        if ( !AuthorizationUtils.checkBranchPermission(branchId, TWPermission.WRITE) )
            AuthorizationUtils.deny("You are not authorized to create snapshots");
    }

    @Override
    public void assertDeploySnapshot(ID<POType.Snapshot> snapshotId, Server server)
        throws AlraNoException
    {
        // With no installer group on the server, READ on the snapshot's project is enough; for
        // example, any reader of project P may deploy a P snapshot there.
        ID<POType.UserGroup> installerGroupId = server.getInstallerGroupId();
        if ( installerGroupId == null )
        {
            if ( !AuthorizationUtils.checkSnapshotPermission(snapshotId, TWPermission.READ) )
                AuthorizationUtils.deny("You are not authorized to deploy this snapshot");
        }
        else
        {
            // Check group membership
            ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
            // Once an installer group is set, only membership in that group counts. The snapshot's
            // permissions are not checked and there is no administrator shortcut, so an
            // administrator outside the group is denied. Lookup failures surface as the declared
            // AlraNoException.
            if ( !SecurityDelegateFactory.getInstance().newInstance().isMemberOf(userId, installerGroupId) )
                AuthorizationUtils.deny("You are not authorized to deploy this snapshot");
        }
    }


    @Override
    public void assertEditProject(ID<POType.Project> poId)
    {
        // Editing project settings takes ADMINISTRATION, while editing a branch or snapshot takes
        // only WRITE.
        if ( !AuthorizationUtils.checkProjectPermission(poId, TWPermission.ADMINISTRATION) )
            AuthorizationUtils.deny("You are not authorized to change this project");
    }

    @Override
    public void assertEditBranch(ID<POType.Branch> branchId)
    {
        if ( !AuthorizationUtils.checkBranchPermission(branchId, TWPermission.WRITE) )
            AuthorizationUtils.deny("You are not authorized to change this workspace");
    }
        
    @Override
    public void assertArchiveBranch(ID<POType.Branch> branchId)
    {
        if ( !AuthorizationUtils.checkBranchPermission(branchId, TWPermission.WRITE) )
            AuthorizationUtils.deny("You are not authorized to archive this workspace");
    }
    
    @Override
    public void assertEditSnapshot(ID<POType.Snapshot> snapshotId)
    {
        if ( !AuthorizationUtils.checkSnapshotPermission(snapshotId, TWPermission.WRITE) )
            AuthorizationUtils.deny("You are not authorized to change this snapshot");
    }
    
    @Override
    public void assertReadSnapshot(ID<POType.Snapshot> snapshotId)
    {
        if ( !AuthorizationUtils.checkSnapshotPermission(snapshotId, TWPermission.READ) )
            AuthorizationUtils.deny("You are not authorized to access this snapshot");
    }

    @Override
    public void assertEnableWorkspaces(ID<POType.Project> projectId)
    {
        if ( !AuthorizationUtils.checkProjectPermission(projectId, TWPermission.ADMINISTRATION) )
            AuthorizationUtils.deny("You are not authorized to enable or disable workspaces for this project");
    }

    @Override
    public void assertExportSnapshot(ID<POType.Snapshot> snapshotId)
    {
        if ( !AuthorizationUtils.checkSnapshotPermission(snapshotId, TWPermission.READ) )
            AuthorizationUtils.deny("You are not authorized to export this snapshot");
    }

    @Override
    public void assertManageUsers()
    {
        if ( !AuthorizationUtils.checkRepositoryPermission(TWPermission.ADMINISTRATION) )
            AuthorizationUtils.deny("TODO");
    }

    @Override
    public void assertOpenBranchInDesigner(ID<POType.Branch> branchId)
    {
        // Opening in the designer needs only READ, the same level required for reading or
        // exporting a snapshot.
        if ( !AuthorizationUtils.checkBranchPermission(branchId, TWPermission.READ) )
            AuthorizationUtils.deny("TODO");
    }

    @Override
    public void assertOpenSnapshotInDesigner(ID<POType.Snapshot> snapshotId)
    {
        if ( !AuthorizationUtils.checkSnapshotPermission(snapshotId, TWPermission.READ) )
            AuthorizationUtils.deny("TODO");
    }

    @Override
    public void assertViewAdmin()
    {
        if ( !AuthorizationUtils.checkRepositoryPermission(TWPermission.ADMINISTRATION) )
            AuthorizationUtils.deny("TODO");
    }
    
    @Override
    public void assertViewAdmin(ID<POType.Project> projectId)
    {
        // Unlike assertViewAdmin() with no argument, this check lets a project administrator pass
        // without repository ADMINISTRATION.
        if ( !AuthorizationUtils.checkProjectPermission(projectId, TWPermission.ADMINISTRATION) )
            AuthorizationUtils.deny("TODO");
    }

    @Override
    public void assertViewArchivedWorkspaces(ID<POType.Project> projectId)
    {
        if ( !AuthorizationUtils.checkProjectPermission(projectId, TWPermission.ADMINISTRATION) )
            AuthorizationUtils.deny("TODO");
    }

    @Override
    public void assertViewHistory(ID<POType.Project> projectId)
    {
        // Viewing history needs only READ on the project.
        if ( !AuthorizationUtils.checkProjectPermission(projectId, TWPermission.READ) )
            AuthorizationUtils.deny("You are not authorized to view the history of this project");
    }

    @Override
    public void assertViewServers()
    {
        if ( !AuthorizationUtils.checkRepositoryPermission(TWPermission.READ) )
            AuthorizationUtils.deny("TODO");
    }

    @Override
    public void assertViewSharedModels()
    {
        if ( !AuthorizationUtils.checkRepositoryPermission(TWPermission.READ) )
            AuthorizationUtils.deny("TODO");
    }

    @Override
    public List<Project> filterProjects(List<Project> projects)
        throws AlraNoException
    {
        // Unlike the assert methods, this has no administrator shortcut: each project is checked
        // individually against READ.
        return AuthorizationFilter.READ.apply(projects);
    }

    @Override
    public List<Snapshot> filterSnapshots(List<Snapshot> snapshots)
        throws AlraNoException
    {
        // Each snapshot is checked by its own ID, because the filter passes target.getId()
        // directly rather than resolving the snapshot's project.
        return AuthorizationFilter.READ.apply(snapshots);
    }

}
