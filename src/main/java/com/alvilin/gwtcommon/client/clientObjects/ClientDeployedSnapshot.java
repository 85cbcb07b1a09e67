package com.alvilin.gwtcommon.client.clientObjects;

import java.io.Serializable;

/**
 * Struct for holding project deployment information.
 */
public class ClientDeployedSnapshot extends AbstractClientObject implements Serializable {
   /**
    * The deployment ID.
    */
   private String deploymentId;

   /**
    * The date when this deployment was created.
    */
   private long deploymentCreatedOn;

   /**
    * The snapshot ID.
    */
   private String snapshotId;

   /**
    * The snapshot name.
    */
   private String snapshotName;

   /**
    * The number of instances initiated for this snapshot.
    */
   private int instanceCount = 0;

   /**
    * Flag indicating if this snapshot has been archived.
    */
   private boolean isArchived = false;

   /**
    * GWT object serialization empty constructor.
    */
   public ClientDeployedSnapshot() {
   }

   /**
    * Always null, because a snapshot deployment has no single id of its own here; use
    * getDeploymentId or getSnapshotId instead.
    */
   public String getId() {
      return null;
   }

   /**
    * Constructs the deployment project information struct.
    *
    * @param deploymentId        The deployment ID
    * @param deploymentCreatedOn The date of the deployment
    * @param snapshotId          The snapshot ID
    * @param snapshotName        The name of the snapshot
    * @param instanceCount       The instance count
    */
   public ClientDeployedSnapshot(String deploymentId,
                                 long deploymentCreatedOn,
                                 String snapshotId,
                                 String snapshotName,
                                 int instanceCount) {
      // The archived flag is not a constructor argument, so it stays false until setArchived is
      // called.
      this.deploymentId = deploymentId;
      this.deploymentCreatedOn = deploymentCreatedOn;
      this.snapshotId = snapshotId;
      this.snapshotName = snapshotName;
      // Instance count is taken as given, with no check for negative values.
      this.instanceCount = instanceCount;
   }

   /**
    * The deployment ID.
    *
    * @return The deployment ID.
    */
   public String getDeploymentId() {
      return this.deploymentId;
   }

   /**
    * Sets the deployment ID.
    *
    * @param deploymentId The deployment ID
    */
   public void setDeploymentId(String deploymentId) {
      this.deploymentId = deploymentId;
   }

   /**
    * The date when the deployment was created.
    *
    * @return The date when the deployment was created.
    */
   public long getDeploymentCreatedOn() {
      return this.deploymentCreatedOn;
   }

   /**
    * Sets the date when the deployment was created.
    *
    * @param deploymentCreatedOn The date when the deployment was created.
    */
   public void setDeploymentCreatedOn(long deploymentCreatedOn) {
      // Stored as a long; the code does not fix the time unit or epoch.
      this.deploymentCreatedOn = deploymentCreatedOn;
   }

   /**
    * The snapshot ID.
    *
    * @return The snapshot ID
    */
   public String getSnapshotId() {
      return this.snapshotId;
   }

   /**
    * Sets the snapshot ID.
    *
    * @param snapshotId The snapshot ID
    */
   public void setSnapshotId(String snapshotId) {
      this.snapshotId = snapshotId;
   }

   /**
    * The snapshot name.
    *
    * @return The snapshot name.
    */
   public String getSnapshotName() {
      return this.snapshotName;
   }

   /**
    * Sets the snapshot name.
    *
    * @param snapshotName The snapshot name.
    */
   public void setSnapshotName(String snapshotName) {
      this.snapshotName = snapshotName;
   }

   /**
    * Returns the instance count.
    *
    * @return The instance count.
    */
   public int getInstanceCount() {
      return instanceCount;
   }

   /**
    * Sets the instance count.
    *
    * @param instanceCount The instance count.
    */
   public void setInstanceCount(int instanceCount) {
      this.instanceCount = instanceCount;
   }

   /**
    * Returns true if this snapshot has been archived.
    *
    * @return True if this snapshot has been archived.
    */
   public boolean isArchived() {
      return isArchived;
   }

   /**
    * Sets the archived property.
    *
    * @param archived The archived flag.
    */
   public void setArchived(boolean archived) {
      // The field keeps the "is" prefix while the accessor pair is isArchived and setArchived.
      isArchived = archived;
   }

}
