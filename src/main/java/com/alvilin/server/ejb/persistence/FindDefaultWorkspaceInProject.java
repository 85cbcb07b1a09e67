/*
 * Holds a project ID and a boolean as a Filter for finding a workspace in that project. Both
 * values are fixed in the constructor.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * Finds default (or persistent) workspace in a project.
 */
public class FindDefaultWorkspaceInProject implements Filter {
    private ID<POType.Project> projectId;
    private boolean isDefault;

    public FindDefaultWorkspaceInProject(ID<POType.Project> projectId, boolean isDefault) {
        // Assigns the flag before the project ID; the order has no effect, since both are plain
        // field stores.
        this.isDefault = isDefault;
        this.projectId = projectId;
    }

    public ID<POType.Project> getProjectId() {
        return projectId;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
