package com.alvilin.client;

import com.alvilin.client.delegate.CommonServicesDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

/**
 * Identifiers of the system toolkit project and lookup of its default snapshot
  */
public class SystemToolkit
{
   // Hardcoded IDs to use for the system project
   public static final ID<POType.Project> PROJECT_ID = ID.get(POType.Project, "1b351583-e5cb-43b7-baee-340a63130ea7");
   public static final String PROJECT_SHORT_NAME = "TWSYS";

   /**
    * Fixed identifier of the system project's branch, alongside PROJECT_ID.
    */
   public static final ID<POType.Branch> BRANCH_ID = ID.get(POType.Branch, "0798815e-0346-4ef4-8946-ab4301c9f340");

   /**
    * Builds the system property name that stores a project's default snapshot, for example
    * "DefaultSnapshotForSystemProject_" followed by the project ID's external string.
    */
   public static String getDefaultSnapshotForSystemProjectKey(ID<POType.Project> projectId)
   {
      return "DefaultSnapshotForSystemProject_" + ID.toExternalString(projectId);
   }

   /**
    * Sets the default snapshot for the specified project, stored as a system property.
    *
    * @param projectId the id of the project whose default snapshot correspondence will be set
    * @param snapshotId the id of the snapshot that will be designated the default for designated project
    */
   public static void setDefaultSnapshotForSystemProject(ID<POType.Project> projectId, ID<POType.Snapshot> snapshotId) throws AlraNoException
   {
      String key = getDefaultSnapshotForSystemProjectKey(projectId);
      String value = ID.toExternalString(snapshotId);
      // Stored as the snapshot ID's external string so findDefaultSnapshotForSystemProject can
      // parse it back with ID.fromExternalString.
      CommonServicesDelegateFactory.getInstance().newInstance().setSystemProperty(key, value);
   }

   /**
    * Use this method to discover the default snapshot of the project provided.  This information is read from the system property
    * mapping the project id to its default snapshot.
    *
    * @param projectId the id of the project for which you're looking for a default snapshot
    * @param projectShortName the project name (used to generate a user-friendly error message if no snapshot is found)
    * @return the ID of the snapshot asociated with the designated project.
    * @throws AlraNoException an exception is thrown if there's no associated default snapshot
    */
   public static ID<POType.Snapshot> findDefaultSnapshotForSystemProject(ID<POType.Project> projectId, String projectShortName) throws AlraNoException
   {
      String key = getDefaultSnapshotForSystemProjectKey(projectId);
      String value = CommonServicesDelegateFactory.getInstance().newInstance().getSystemProperty(key);
      // A missing property means system data has not been imported, so this fails instead of
      // returning null.
      if (value == null)
         throw new AlraNoException("No default snapshot found for system project " + projectShortName + ".  Please ensure that system data has been imported.");

      // The stored string is parsed back and cast to a snapshot ID; a property holding some other
      // ID type is not checked here beyond the cast.
      return POType.Snapshot.cast(ID.fromExternalString(value));
   }

   /**
    * Use this method to discover the default snapshot of the TWSYS project.
    *
    * @return the ID of the snapshot asociated with TWSYS
    */
   public static ID<POType.Snapshot> findDefaultSnapshotForSystemToolkit() throws AlraNoException
   {
      return findDefaultSnapshotForSystemProject(PROJECT_ID, PROJECT_SHORT_NAME);
   }


}
