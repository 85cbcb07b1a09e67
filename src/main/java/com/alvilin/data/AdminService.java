/*
 * Serializable value holder for one project, branch, snapshot and process combination:
 * identifiers, display names, a process reference and a tip flag, each with a getter and setter.
 * The nested comparator orders instances by name alone, and toString prints the four names only.
 * Two instances that differ only in identifiers, branch or flag therefore compare as equal and
 * print alike.
 */
package com.alvilin.data;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Used to store project, snapshot, and process information
 *
 */


public class AdminService implements Serializable
{

    // Members
    private ID<POType.Project> projectId; // Store Project ID
    private String projectName;   // Project Name
    private ID<POType.Branch> branchId; // Store Branch ID
    private String branchName;
    private ID<POType.Snapshot> snapshotId; // Store Snapshot ID
    private String snapshotName;  // Snapshot name
    private String processName;   // process name
    private Reference<POType.TWProcess> processRef;
    private boolean tipFlag;

    /**
     * Parameters come in project, branch, snapshot, process order; the branch pair is third and
     * fourth even though it is assigned last.
     */
    public AdminService(ID<POType.Project> projectId_, String projectName_,
            ID<POType.Branch> branchID_, String branchName_,
            ID<POType.Snapshot> snapshotId_, String snapshotName_,
            String processName_, Reference<POType.TWProcess> processRef_,
            boolean tipFlag_) {
        projectId = projectId_;
        projectName = projectName_;
        snapshotId = snapshotId_;
        snapshotName = snapshotName_;
        processName = processName_;
        processRef = processRef_;
        tipFlag = tipFlag_;
        branchId = branchID_;
        branchName = branchName_;
    }

    public ID<POType.Project> getProjectId() {
        return projectId;
    }

    public void setProjectId(ID<POType.Project> projectId_) {
        projectId = projectId_;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName_) {
        projectName = projectName_;
    }

    public ID<POType.Snapshot> getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(ID<POType.Snapshot> snapshotId_) {
        snapshotId = snapshotId_;
    }

    public String getSnapshotName() {
        return snapshotName;
    }

    public void setSnapshotName(String snapshotName_) {
        snapshotName = snapshotName_;
    }


    public Reference<POType.TWProcess> getProcessRef() {
        return processRef;
    }

    public void setProcessRef(Reference<POType.TWProcess> processRef_) {
        processRef = processRef_;
    }

    public boolean isTipFlag() {
        return tipFlag;
    }

    public void setTipFlag(boolean tipFlag) {
        this.tipFlag = tipFlag;
    }


    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName_) {
        processName = processName_;
    }

    public ID<POType.Branch> getBranchId() {
        return branchId;
    }

    public void setBranchId(ID<POType.Branch> branchId) {
        this.branchId = branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    /**
     * Leaves out every identifier, the process reference and the tip flag; a null name prints as
     * the text null.
     */
    public String toString() {
        return "Project Name = " + projectName + ", Branch Name = " +
            branchName + ", Snapshot Name = " + snapshotName +
            ", Process name = " + processName;
    }



    /**
     * This comparator class is to be used for sorting instances of AdminService
     * using their ProjectName,SnapshotName, and  ProcessName
     */
    static public class AdminServiceComparator implements Comparator<AdminService> {

        /**
         * Holds no state, so one instance can be shared by any number of sorts.
         */
        public AdminServiceComparator()   {
        }

        /**
         * Orders by project name, then snapshot name, then process name, using String.compareTo at
         * each level and reducing its result to -1 or 1; branch name is never consulted. For
         * example, two instances in project A with snapshots v1 and v2 return -1 before process
         * names are read. A null name at any level that is reached raises NullPointerException.
         */
        public int compare(AdminService as1, AdminService as2) {
            // Each level may call compareTo twice, once per sign test, and moves on to the next
            // level only when the result is 0.
            if (as1.getProjectName().compareTo(as2.getProjectName()) < 0) {
                return -1;
            } else if (as1.getProjectName().compareTo(as2.getProjectName()) > 0) {
                return 1;
            } else {
                if (as1.getSnapshotName().compareTo(as2.getSnapshotName()) < 0) {
                    return -1;
                } else if (as1.getSnapshotName().compareTo(as2.getSnapshotName()) > 0) {
                    return 1;
                } else {
                    // Fully equal names compare as equal (0).
                    if (as1.getProcessName().compareTo(as2.getProcessName()) < 0) {
                        return -1;
                    } else if (as1.getProcessName().compareTo(as2.getProcessName()) > 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        }
    }
}
