/*
 * Carries one project's identity, names, last-modification details and toolkit flag, together with
 * the list of its deployed snapshots, to the client. getId returns the project id, so the project
 * id is this object's identity wherever an AbstractClientObject is expected. All state is set
 * through setters after default construction; no field is validated or derived from another.
 */
package com.alvilin.gwtcommon.client.clientObjects;

import java.io.Serializable;
import java.util.List;

public class ClientProcessAppDeployment extends AbstractClientObject implements Serializable {
   private String projectId;
   private long projectLastModified;
   /**
    * Boxed so that it can be null when no modifying user is known, unlike the primitive timestamp
    * above.
    */
   private Long projectLastModifiedByUserId;
   private String projectLastModifiedByUserName;
   private String projectName;
   private String projectShortName;
   /**
    * Whether this project is a toolkit.
    */
   private boolean isToolkit;

   /**
    * Stays null until setDeployments is called; the getter returns the stored list itself, not a
    * copy.
    */
   private List<ClientDeployedSnapshot> deployments;

   public String getProjectId() {
      return projectId;
   }

   public void setProjectId(String projectId) {
      this.projectId = projectId;
   }

   public long getProjectLastModified() {
      return projectLastModified;
   }

   public void setProjectLastModified(long projectLastModified) {
      this.projectLastModified = projectLastModified;
   }

   public Long getProjectLastModifiedByUserId() {
      return projectLastModifiedByUserId;
   }

   public void setProjectLastModifiedByUserId(Long projectLastModifiedByUserId) {
      this.projectLastModifiedByUserId = projectLastModifiedByUserId;
   }

   public String getProjectLastModifiedByUserName() {
      return projectLastModifiedByUserName;
   }

   public void setProjectLastModifiedByUserName(String projectLastModifiedByUserName) {
      this.projectLastModifiedByUserName = projectLastModifiedByUserName;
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

   public List<ClientDeployedSnapshot> getDeployments() {
      return deployments;
   }

   public void setDeployments(List<ClientDeployedSnapshot> deployments) {
      this.deployments = deployments;
   }

   /**
    * Returns the project id, which is null until setProjectId is called.
    */
   public String getId() {
      return projectId;
   }

   public boolean isToolkit() {
      return isToolkit;
   }

   public void setToolkit(boolean isToolkit) {
      this.isToolkit = isToolkit;
   }
}
