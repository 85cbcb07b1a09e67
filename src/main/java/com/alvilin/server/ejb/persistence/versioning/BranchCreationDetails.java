package com.alvilin.server.ejb.persistence.versioning;

import java.io.Serializable;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TWUUID;
import com.alvilin.core.security.UserPrincipal;

/**
 * What BranchManager.createNewBranch needs to create a branch: either a branch in an existing
 * project (with or without a base snapshot), or a new project with its first (default) branch.
 * Built only through the static factories; crosses the remote interfaces, so it is serializable.
 */
public final class BranchCreationDetails implements Serializable
{
    /**
     * With the version fixed at 1, field changes are not caught by a version mismatch, so both
     * ends of a remote call need the same fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Fields that no factory sets keep their defaults of false and null. createNewBranch generates
     * a project id when none is given, and does not set a branch id when none is given.
     */
    private boolean createNewProject;
    private ID<POType.Project> projectId;
    private String projectName;
    private String projectShortName;
    private String projectDescription;
    private boolean toolkit;
    private boolean hidden;
    private boolean system;
    private ID<POType.Branch> branchId;
    private String branchName;
    private String branchDescription;
    private boolean isDefault;
    /**
     * This becomes the new branch's base snapshot; it is null for a branch with no base.
     */
    private ID<POType.Snapshot> basedOffSnapshotId;
    /**
     * This is passed to the write as the id of the snapshot it creates; it is null when no id is
     * preset.
     */
    private ID<POType.Snapshot> initialSnapshotId;
    /**
     * This is read only when a new project is created; when non-null it is granted administration
     * permission on that project.
     */
    private UserPrincipal admin;
    /**
     * This is read only for a new project; createNewBranch ignores it for a branch in an existing
     * project.
     */
    private boolean initialize;

    /**
     * The constructor is private so that the static factories are the only way to build one.
     */
    private BranchCreationDetails()
    {
    }

    private static BranchCreationDetails newProject(ID<POType.Project> projectId, String projectName, String shortName,
        String description, boolean isToolkit, ID<POType.Branch> branchId, String branchName, UserPrincipal admin, boolean initialize)
    {
        BranchCreationDetails d = new BranchCreationDetails();
        d.createNewProject = true;
        d.projectId = projectId;
        d.projectName = projectName;
        d.projectShortName = shortName;
        d.projectDescription = description;
        d.toolkit = isToolkit;
        d.branchId = branchId;
        d.branchName = branchName;
        // the first branch of a new project is its default branch
        d.isDefault = true;
        d.admin = admin;
        d.initialize = initialize;
        return d;
    }

    /**
     * This leaves createNewProject and isDefault false, so createNewBranch requires branching to
     * be enabled on projectId.
     */
    private static BranchCreationDetails inProject(ID<POType.Project> projectId, ID<POType.Branch> branchId, String branchName,
        String branchDescription, ID<POType.Snapshot> basedOffSnapshotId, ID<POType.Snapshot> initialSnapshotId)
    {
        BranchCreationDetails d = new BranchCreationDetails();
        d.projectId = projectId;
        d.branchId = branchId;
        d.branchName = branchName;
        d.branchDescription = branchDescription;
        d.basedOffSnapshotId = basedOffSnapshotId;
        d.initialSnapshotId = initialSnapshotId;
        return d;
    }

    /**
     * A new project with a new default branch whose id is generated. The id of the branch's first
     * snapshot is chosen here, so an import can name the snapshot it writes before it exists
     * (ExportImportManager).
     */
    public static BranchCreationDetails forNewProject(String projectName, String shortName, String description, boolean isToolkit,
        String branchName, UserPrincipal admin, boolean initialize)
    {
        // The project and branch ids are left null here, so createNewBranch generates the project
        // id.
        BranchCreationDetails d = newProject(null, projectName, shortName, description, isToolkit, null, branchName, admin, initialize);
        d.initialSnapshotId = TWUUID.newID(POType.Snapshot);
        return d;
    }

    /**
     * A new project whose default branch has the given id (a generated one when null).
     */
    public static BranchCreationDetails forNewProjectWithBranchId(String projectName, String shortName, String description,
        boolean isToolkit, ID<POType.Branch> branchId, String branchName, UserPrincipal admin, boolean initialize)
    {
        return newProject(null, projectName, shortName, description, isToolkit, branchId, branchName, admin, initialize);
    }

    /**
     * A new project, with given ids, whose branch tip is written as the given snapshot (an
     * import). Its content comes from the import, so it is not initialized.
     */
    public static BranchCreationDetails forNewProjectWithInitialSnapshotId(ID<POType.Project> projectId, String projectName,
        String shortName, String description, boolean isToolkit, boolean isHidden, boolean isSystem, ID<POType.Branch> branchId,
        String branchName, String branchDescription, ID<POType.Snapshot> initialSnapshotId, UserPrincipal admin)
    {
        BranchCreationDetails d = newProject(projectId, projectName, shortName, description, isToolkit, branchId, branchName, admin, false);
        // This is the only factory that sets hidden, system or a branch description for a new
        // project.
        d.hidden = isHidden;
        d.system = isSystem;
        d.branchDescription = branchDescription;
        d.initialSnapshotId = initialSnapshotId;
        return d;
    }

    /**
     * An empty new branch in an existing project.
     */
    public static BranchCreationDetails forBaselessBranch(ID<POType.Project> projectId, String branchName)
    {
        // There is no base and no preset snapshot id, and the branch id is left unset.
        return inProject(projectId, null, branchName, null, null, null);
    }

    /**
     * A new branch in an existing project, starting from the given snapshot.
     */
    public static BranchCreationDetails forBasedBranch(ID<POType.Project> projectId, String branchName, String branchDescription,
        ID<POType.Snapshot> basedOffSnapshotId)
    {
        return inProject(projectId, null, branchName, branchDescription, basedOffSnapshotId, null);
    }

    /**
     * A new branch in an existing project whose tip is written as the given (imported) snapshot.
     */
    public static BranchCreationDetails forBaselessBranchWithInitialSnapshotId(ID<POType.Project> projectId, String branchName,
        ID<POType.Snapshot> initialSnapshotId, ID<POType.Branch> branchId)
    {
        return inProject(projectId, branchId, branchName, null, null, initialSnapshotId);
    }

    /**
     * This gives the same result as the overload above; only the argument order differs.
     */
    public static BranchCreationDetails forBaselessBranchWithInitialSnapshotId(ID<POType.Project> projectId, ID<POType.Branch> branchId,
        String branchName, ID<POType.Snapshot> initialSnapshotId)
    {
        return inProject(projectId, branchId, branchName, null, null, initialSnapshotId);
    }

    public boolean isCreateNewProject()
    {
        return createNewProject;
    }

    public ID<POType.Project> getProjectId()
    {
        return projectId;
    }

    public String getProjectName()
    {
        return projectName;
    }

    public String getProjectShortName()
    {
        return projectShortName;
    }

    public String getProjectDescription()
    {
        return projectDescription;
    }

    public boolean isToolkit()
    {
        return toolkit;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public boolean isSystem()
    {
        return system;
    }

    public ID<POType.Branch> getBranchId()
    {
        return branchId;
    }

    public String getBranchName()
    {
        return branchName;
    }

    public String getBranchDescription()
    {
        return branchDescription;
    }

    public boolean isDefault()
    {
        return isDefault;
    }

    public ID<POType.Snapshot> getBasedOffSnapshotId()
    {
        return basedOffSnapshotId;
    }

    public ID<POType.Snapshot> getInitialSnapshotId()
    {
        return initialSnapshotId;
    }

    public UserPrincipal getAdmin()
    {
        return admin;
    }

    /**
     * Whether a new project gets its initial content (environment variables, the system toolkit
     * dependency, the installation service).
     */
    public boolean initialize()
    {
        return initialize;
    }

    public String toString()
    {
        // Descriptions, flags and the admin are left out, so they do not appear in the
        // createNewBranch debug log.
        return "BranchCreationDetails(createNewProject=" + createNewProject + ", projectId=" + projectId + ", projectName="
            + projectName + ", branchId=" + branchId + ", branchName=" + branchName + ", basedOffSnapshotId=" + basedOffSnapshotId
            + ", initialSnapshotId=" + initialSnapshotId + ')';
    }
}
