/*
 * Wraps one library object, records which levels (project, branch, snapshot, GUID) must qualify
 * its display name, and builds that name on demand. A resolver sets the levels through the set
 * methods first. getUniqueName then reads them and fetches project, branch and snapshot names from
 * their factories at call time, so every build repeats those lookups.
 */
package com.alvilin.core.util;

import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

class NameEntry<Y extends AbstractLibraryPO> {

  public enum ResolutionLevel {PROJECT,BRANCH,SNAPSHOT,ID};
    /**
     * Shared factory instances that serve every name and id lookup below.
     */
    private static final ProjectFactory projectFactory = ProjectFactory.getInstance();
    private static final SnapshotFactory snapshotFactory = SnapshotFactory.getInstance();
    private static final BranchFactory branchFactory = BranchFactory.getInstance();

    private Y po;
    /**
     * The levels marked so far; because this is a set, marking the same level twice has no extra
     * effect.
     */
    private Set<ResolutionLevel> resolveWith = new HashSet<ResolutionLevel>();

    public NameEntry(Y po) {
        if (po == null || po.getPOType() == null) {
            throw new IllegalArgumentException("Should be valid PO");
        }

        this.po = po;
    }

    String getUniqueName() throws AlraNoException {
        // With no marks, the plain name is returned without brackets.
        if (resolveWith.isEmpty()) {
            return getName();
        }

        // Each suffix getter except ID does a factory lookup, so building a name can throw
        // AlraNoException.
        List<String> suffixes = new ArrayList<String>(3);
        // Suffixes always come out in project, branch, snapshot, ID order, whatever order the
        // marks were set in; for example, PROJECT plus SNAPSHOT on an unnamed snapshot gives "Lib
        // (P1, Tip)".
        if (resolveWith.contains(ResolutionLevel.PROJECT)) suffixes.add(getProjectName());
        if (resolveWith.contains(ResolutionLevel.BRANCH)) suffixes.add(getBranchName());
        if (resolveWith.contains(ResolutionLevel.SNAPSHOT)) suffixes.add(getSnapshotName());
        if (resolveWith.contains(ResolutionLevel.ID)) suffixes.add(getGuid());

        StringBuilder name = new StringBuilder();
        name.append(getName());
        name.append(" (");
        name.append(StringUtils.join(suffixes.toArray(), ", "));
        name.append(")");
        return name.toString();
    }

    AbstractLibraryPO getPo() {
        return po;
    }

    String getSnapshotName() throws AlraNoException {
        Snapshot snapshot = snapshotFactory.findByPrimaryKey(po.getVersioningContext().getSnapshotId());
        // A snapshot with no name is labelled Tip, so such entries compare and display under that
        // label.
        if (snapshot.getName() == null)
            return "Tip";
        return snapshot.getName();
    }

    void setSnapshotCollision() {
        resolveWith.add(ResolutionLevel.SNAPSHOT);
    }

    void setBranchCollision() {
        resolveWith.add(ResolutionLevel.BRANCH);
    }

    void setProjectCollision() {
        resolveWith.add(ResolutionLevel.PROJECT);
    }

    void setIdCollision() {
        resolveWith.add(ResolutionLevel.ID);
    }

    String getProjectName() throws AlraNoException {
        // This takes two lookups, because getProjectId has to read the branch first.
        Project project = projectFactory.findByPrimaryKey(getProjectId());
        return project.getName();
    }

    String getBranchName() throws AlraNoException {
        Branch branch = branchFactory.findByPrimaryKey(getBranchId());
        return branch.getName();
    }

    String getName() {
        return po.getName();
    }

    String getGuid() {
        return po.getGuid();
    }

    ID<POType.Branch> getBranchId() {
        return po.getVersioningContext().getBranchId();
    }

    /**
     * The versioning context gives only a branch id, so the project is reached through the branch
     * record.
     */
    ID<POType.Project> getProjectId() throws AlraNoException {
        Branch branch = branchFactory.findByPrimaryKey(getBranchId());
        return branch.getProjectId();
    }
}
