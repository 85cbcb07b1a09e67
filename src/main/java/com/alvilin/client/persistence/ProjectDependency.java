package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ProjectDependencyAutoGen;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

/**
 * The client representation for the ProjectDependencyAutoGen class.
 */

public class ProjectDependency extends ProjectDependencyAutoGen {

    /**
     * Updates this ProjectDependency using a target Snapshot.
     *      
     * @param snapshot The snapshot to use to set this particular project dependency
     */
    public void setTargetSnapshot(Snapshot snapshot) throws AlraNoException {
        // Sets the target context first, since the overridden setTarget also records the snapshot
        // ID.
        setTarget(VersioningContext.forSnapshot(snapshot.getId()));
        // Loads the owning project so its short name can serve as this dependency's name.
        Project project = ProjectFactory.getInstance().findByPrimaryKey(snapshot.getProjectId());
        this.setName(project.getShortName());
        this.setLatestSnapshotSeqNum(snapshot.getSeqNum());
    }

    @Override
    public void setTarget(VersioningContext newValue) {
        super.setTarget(newValue);
        // Keeps the target snapshot ID in step with the context; a null newValue fails here after
        // the superclass call.
        this.setTargetSnapshotId(newValue.getSnapshotId());
    }

    /**
     * Return true if this snapshot is the TWSYS system snapshot.
     */
    public boolean isTargetSystemData() throws AlraNoException {
        return isTargetToolkit("TWSYS");
    }

    /**
     * Return true if this snapshot is the SharePoint toolkit snapshot.
     */
    public boolean isTargetSharePointToolkit() throws AlraNoException {
		return isTargetToolkit("TWFSTK");
    }

    // a common check method
    private boolean isTargetToolkit(String toolkit) throws AlraNoException {
		// Every call makes two lookups, one for the snapshot and one for its project, and neither
		// result is cached.
		Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(getTargetSnapshotId());
		Project targetProject = ProjectFactory.getInstance().findByPrimaryKey(snapshot.getProjectId());
		return (toolkit.equals(targetProject.getShortName()));
    }
}
