package com.alvilin.data;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of process app deployment data read from a query result.
 */
public class ProcessAppDeployment implements Serializable {

    private ID<POType.Project> projectId;
    private Timestamp projectLastModified;
    private ID<POType.User> projectLastModifiedByUserId;
    private String projectLastModifiedByUserName;
    private String projectName;
    private String projectShortName;
    private boolean isToolkit;
    private ID<POType.Snapshot> snapshotId;
    private String snapshotName;
    private Timestamp deploymentCreatedOn;
    private ID<POType.Deployment> deploymentId;
    private int deploymentInstanceCount;

    /**
     * Construct a list of results from a {@link ResultSet}
     */
    public static List<ProcessAppDeployment> fromResultSet(ResultSet rs)
    throws SQLException {
        List<ProcessAppDeployment> processAppDeploymentResults = new ArrayList<ProcessAppDeployment>();
        while (rs.next()) {
            final ProcessAppDeployment result = new ProcessAppDeployment();
            // The cast picks the UUID form of ID.get, since these id columns are read as strings.
            result.setProjectId(ID.get((POType.WithUUID) POType.Project, rs.getString("projectId")));
            result.setProjectLastModified(rs.getTimestamp("projectLastModified"));
            // The user id column is numeric, so it is read as BigDecimal and uses the non-UUID
            // ID.get form.
            result.setProjectLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal("projectLastModifiedByUserId")));
            result.setProjectLastModifiedByUserName(rs.getString("projectLastModifiedByUserName"));
            result.setProjectName(rs.getString("projectName"));
            result.setProjectShortName(rs.getString("projectShortName"));
            // The flag is stored as "T"/"F" text, not a SQL boolean.
            result.setToolkit(booleanFromString(rs.getString("isToolkit")));
            result.setSnapshotId(ID.get((POType.WithUUID) POType.Snapshot, rs.getString("snapshotId")));
            result.setSnapshotName(rs.getString("snapshotName"));
            result.setDeploymentCreatedOn(rs.getTimestamp("deploymentCreatedOn"));
            result.setDeploymentId(ID.get((POType.WithUUID) POType.Deployment, rs.getString("deploymentId")));
            // The column is named instanceCount, not deploymentInstanceCount; a SQL NULL reads as
            // 0.
            result.setDeploymentInstanceCount(rs.getInt("instanceCount"));
            processAppDeploymentResults.add(result);
        }
        return processAppDeploymentResults;
    }

    /**
     * Get the project id.
     */
    public ID<POType.Project> getProjectId() {
        return projectId;
    }

    /**
     * Set the project id.
     */
    public void setProjectId(ID<POType.Project> projectId) {
        this.projectId = projectId;
    }

    /**
     * Get time of last modification to the project.
     */
    public Timestamp getProjectLastModified() {
        return projectLastModified;
    }

    /**
     * Set time of last modification to the project.
     */
    public void setProjectLastModified(Timestamp projectLastModified) {
        this.projectLastModified = projectLastModified;
    }

    /**
     * Get the user id of the person that last modified the project.
     */
    public ID<POType.User> getProjectLastModifiedByUserId() {
        return projectLastModifiedByUserId;
    }

    /**
     * Set the user id of the person that last modified the project.
     */
    public void setProjectLastModifiedByUserId(ID<POType.User> projectLastModifiedByUserId) {
        this.projectLastModifiedByUserId = projectLastModifiedByUserId;
    }

    /**
     * The name of the user that last modified the project.
     */
    public String getProjectLastModifiedByUserName() {
        return projectLastModifiedByUserName;
    }

    /**
     * Set the name of the user that last modified the project.
     */
    public void setProjectLastModifiedByUserName(String projectLastModifiedByUserName) {
        this.projectLastModifiedByUserName = projectLastModifiedByUserName;
    }

    /**
     * Get the project name.
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * Set the project name.
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * Get the project short name.
     */
    public String getProjectShortName() {
        return projectShortName;
    }

    /**
     * Set the project short name.
     */
    public void setProjectShortName(String projectShortName) {
        this.projectShortName = projectShortName;
    }

    /**
     * Is this a toolkit?
     */
    public boolean isToolkit() {
        return isToolkit;
    }

    /**
     * Set whether this is a toolkit.
     */
    public void setToolkit(boolean isToolkit) {
        this.isToolkit = isToolkit;
    }

    /**
     * Get snapshot id.
     */
    public ID<POType.Snapshot> getSnapshotId() {
        return snapshotId;
    }

    /**
     * Set snapshot id.
     */
    public void setSnapshotId(ID<POType.Snapshot> snapshotId) {
        this.snapshotId = snapshotId;
    }

    /**
     * Get snapshot name.
     */
    public String getSnapshotName() {
        return snapshotName;
    }

    /**
     * Set snapshot name.
     */
    public void setSnapshotName(String snapshotName) {
        this.snapshotName = snapshotName;
    }

    /**
     * Get deployment creation time.
     */
    public Timestamp getDeploymentCreatedOn() {
        return deploymentCreatedOn;
    }

    /**
     * Set deployment creation time.
     */
    public void setDeploymentCreatedOn(Timestamp deploymentCreatedOn) {
        this.deploymentCreatedOn = deploymentCreatedOn;
    }

    /**
     * Get the deployment id.
     */
    public ID<POType.Deployment> getDeploymentId() {
        return deploymentId;
    }

    /**
     * Set the deployment id.
     */
    public void setDeploymentId(ID<POType.Deployment> deploymentId) {
        this.deploymentId = deploymentId;
    }

    /**
     * Get the deployment instance count.
     */
    public int getDeploymentInstanceCount() {
        return deploymentInstanceCount;
    }

    /**
     * Set the deployment instance count.
     */
    public void setDeploymentInstanceCount(int deploymentInstanceCount) {
        this.deploymentInstanceCount = deploymentInstanceCount;
    }

    /**
     * Case-insensitive; "t" gives true. Null, "F" and any other text all give false.
     */
    private static boolean booleanFromString(String value) {
        if ("T".equalsIgnoreCase(value)) return true;
        if ("F".equalsIgnoreCase(value)) return false;
        return false;
    }
}
