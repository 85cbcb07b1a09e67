/*
 * Describes one installed snapshot of a project branch for display: project and branch names and
 * ids, snapshot id, name and creation time, flags for active, default, installed and tip, and the
 * BPD rows with instance counts. getId reports the snapshot id, and getDisplayName picks one of
 * three localized titles from the AdminConsoleUtils messages.
 */
package com.alvilin.processadmin.client.clientObjects;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;
import com.alvilin.processadmin.client.AdminConsoleUtils;

import java.io.Serializable;
import java.util.List;

public class ClientInstalledSnapshot extends AbstractClientObject implements Serializable{
    private String projectName;
    private String branchName;
    private String projectShortName;
    private String projectID;
    private String branchID;
    private String snapshotID;
    private String snapshotName;
    private long snapshotCreatedOn;
    private boolean isActive;
    private boolean isDefault;
    private boolean isInstalled;
    private boolean isTip;
    /**
     * Controls whether getDisplayName includes the branch name; it is false after either
     * constructor.
     */
    private boolean showBranch;
    /**
     * Null after the no-arg constructor until setBPDList is called; addBPD appends to this list
     * and so needs it set first.
     */
    private List<ClientSnapshotBPD> BPDList;

    public static final String className = "com.alvilin.processadmin.client.ClientObjects.ClientInstalledSnapshot";

    /**
     * Leaves every reference field null and every flag false, so the object is filled through the
     * setters.
     */
    public ClientInstalledSnapshot() {
    }

    /**
     * Argument order differs from field order: branchName comes after projectID and isTip comes
     * last. showBranch is forced to false here, so branch display must be turned on with
     * setShowBranch afterwards.
     */
    public ClientInstalledSnapshot(String projectName, String projectShortName, String projectID, String branchName, String branchID, String snapshotID, String snapshotName, long snapshotCreatedOn, boolean isActive, boolean isDefault, boolean isInstalled, List BPDList, boolean isTip) {
        this.projectName = projectName;
        this.projectShortName = projectShortName;
        this.projectID = projectID;
        this.branchName = branchName;
        this.branchID = branchID;
        this.snapshotID = snapshotID;
        this.snapshotName = snapshotName;
        this.snapshotCreatedOn = snapshotCreatedOn;
        this.isActive = isActive;
        this.isDefault = isDefault;
        this.isInstalled = isInstalled;
        this.BPDList = BPDList;
        this.isTip = isTip;
        this.showBranch = false;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectShortName() {
        return projectShortName;
    }

    public void setProjectShortName(String projectShortName) {
        this.projectShortName = projectShortName;
    }

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    public String getBranchID() {
        return branchID;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setBranchID(String branchID) {
        this.branchID = branchID;
    }

    public String getSnapshotID() {
        return snapshotID;
    }

    public void setSnapshotID(String snapshotID) {
        this.snapshotID = snapshotID;
    }

    public String getSnapshotName() {
        return snapshotName;
    }

    public void setSnapshotName(String snapshotName) {
        this.snapshotName = snapshotName;
    }

    public long getSnapshotCreatedOn() {
        return snapshotCreatedOn;
    }

    public void setSnapshotCreatedOn(long snapshotCreatedOn) {
        this.snapshotCreatedOn = snapshotCreatedOn;
    }

    /**
     * Exposed as getIsActive, unlike the other flags, which use isX names.
     */
    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    public void setInstalled(boolean aInstalled) {
        isInstalled = aInstalled;
    }

    public List<ClientSnapshotBPD> getBPDList() {
        return BPDList;
    }

    public void setBPDList(List BPDList) {
        this.BPDList = BPDList;
    }

    public String getId() {
        return snapshotID;
    }

    /**
     * Appends to the stored list itself, so anyone holding that list sees the change; a null list
     * throws NullPointerException.
     */
    public void addBPD(ClientSnapshotBPD bpd) {
        BPDList.add(bpd);
    }
    public boolean isTip() {
        return isTip;
    }

    public void setTip(boolean tip) {
        isTip = tip;
    }
    
    public boolean isShowBranch() {
        return showBranch;
    }

    public void setShowBranch(boolean showBranch) {
        this.showBranch = showBranch;
    }
    
    //get the properly formatted name for use on a page
    public String getDisplayName(){
        String displayName = "";
        //only add ProjectShort and Branch name if they have been defined.
        if(getProjectShortName() != null && !getProjectShortName().equals("") && !getProjectShortName().equals("null")){
            // With a short name defined, showBranch true adds the branch name; otherwise the title
            // uses project name, short name and snapshot name.
            if(showBranch){
                displayName = AdminConsoleUtils.getMessages().installedSnapshotTitleWithBranch(getProjectName(),getProjectShortName(),getBranchName(),getSnapshotName());
            }
            else{
                displayName = AdminConsoleUtils.getMessages().installedSnapshotTitle(getProjectName(),getProjectShortName(),getSnapshotName());
            }
        }
        else{
            displayName = AdminConsoleUtils.getMessages().installedSnapshotSmallTitle(getProjectName(),getSnapshotName());
        }
        return displayName;
    }


}
