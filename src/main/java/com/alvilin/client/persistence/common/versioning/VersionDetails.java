/*
 * Resolves a versioning context to one snapshot, its branch and that branch's project, and copies
 * their ids, names, descriptions and flags into final fields of an immutable value. The static get
 * is the only way to build one: it picks the load order by context type, finds the project through
 * the branch, then passes all three objects to the private constructor. Getters return only the
 * stored values and never reload, so a change saved later is not seen by an existing instance.
 */
package com.alvilin.client.persistence.common.versioning;

import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.sql.Timestamp;

/**
 * Read-only details of a snapshot, branch and project.
 * 
 * @see VersioningContext
 */
public class VersionDetails
{
    private final ID<POType.Project> projectId;
    private final String             projectName;
    private final String             projectDescription;
    private final String             shortName;
    private final boolean            isBranchingEnabled;
    private final boolean            isToolkit;
    private final boolean            isImmutable;
    private final boolean isHidden;
    private final boolean isSystem;
    private final ID<POType.Branch>   branchId;
    private final String              branchName;
    private final String              branchDescription;
    private final ID<POType.Snapshot> snapshotId;
    private final String              snapshotName;
    private final Timestamp originalSnapshotCreationDate;
    private final String              snapshotDescription;

    
    /**
     * Reads every field once from the three loaded objects, each of which must be non-null since
     * all are dereferenced here. Nothing here checks that the snapshot belongs to the branch or
     * the branch to the project; get ensures this by loading each object through the previous
     * one's link.
     */
    private VersionDetails(Snapshot snapshot, Branch branch, Project project)
    {
        this.projectId = project.getId();
        this.projectName = project.getName();
        this.projectDescription = project.getDescription();
        this.shortName = project.getShortName();
        this.isToolkit = project.getIsToolkit();
        this.isBranchingEnabled = project.getIsBranchingEnabled();
        this.isImmutable = project.getIsImmutable();
        this.isHidden = project.getIsHidden();
        this.isSystem = project.getIsSystem();
        this.branchId = branch.getId();
        this.branchName = branch.getName();
        this.branchDescription = branch.getDescription();
        this.snapshotId = snapshot.getId();
        this.snapshotName = snapshot.getName();
        this.originalSnapshotCreationDate = snapshot.getOrigCreatedOn();
        this.snapshotDescription = snapshot.getDescription();
    }
    
    public static VersionDetails get(VersioningContext context)
    {
        try
        {
            Snapshot snapshot;
            Branch branch;
            // For a Snapshot context the snapshot id is given and the branch comes from the
            // snapshot's own branch id, so a snapshot on branch B yields B and B's project even if
            // B's tip has since moved on.
            if ( context.getType().equals(VersioningContext.Type.Snapshot) )
            {
                snapshot = SnapshotFactory.getInstance().findByPrimaryKey(context.getSnapshotId(), false);
                branch = BranchFactory.getInstance().findByPrimaryKey(snapshot.getBranchId(), false);
            }
            else if ( context.getType().equals(VersioningContext.Type.BranchTip) )
            {
                // For a BranchTip context the branch is loaded first and the snapshot is whatever
                // its tip id points to at the time of the call, so two calls with the same context
                // can return different snapshots.
                branch = BranchFactory.getInstance().findByPrimaryKey(context.getBranchId(), false);
                snapshot = SnapshotFactory.getInstance().findByPrimaryKey(branch.getTipSnapshotId(), false);
            }
            else
                throw new IllegalArgumentException("Invalid VersioningContext type: " + context.getType());
            // In both cases the project is taken from the branch, not from the snapshot.
            Project project = ProjectFactory.getInstance().findByPrimaryKey(branch.getProjectId());
            return new VersionDetails(snapshot, branch, project);
        }
        catch ( AlraNoException ex )
        {
            // Checked lookup failures become unchecked here, with the context's external string
            // for tracing. The IllegalArgumentException for an unknown type is not an
            // AlraNoException, so it passes through this handler unchanged.
            throw new RuntimeException("Could not load version details, context=" + VersioningContext.toExternalString(context), ex);
        }
    }
    
    public ID<POType.Branch> getBranchId()
    {
        return branchId;
    }

    public String getBranchName()
    {
        return branchName;
    }

    public boolean isBranchingEnabled()
    {
        return isBranchingEnabled;
    }

    public boolean isToolkit()
    {
        return isToolkit;
    }
    
    public ID<POType.Project> getProjectId()
    {
        return projectId;
    }

    public String getProjectName()
    {
        return projectName;
    }

    public ID<POType.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }

    public String getSnapshotName()
    {
        return snapshotName;
    }

    public boolean isImmutable()
    {
        return isImmutable;
    }

    public String getShortName()
    {
        return shortName;
    }

    public boolean isHidden()
    {
        return isHidden;
    }

    public boolean isSystem()
    {
        return isSystem;
    }

    public Timestamp getOriginalSnapshotCreationDate()
    {
        return originalSnapshotCreationDate;
    }

    /**
     * Branch description.
     */
    public String getBranchDescription()
    {
      return branchDescription;
    }
    /**
     * Project description.
     */
    public String getProjectDescription()
    {
        return projectDescription;
    }

    /**
     * Snapshot description.
     */
    public String getSnapshotDescription()
    {
        return snapshotDescription;
    }
}
