/*
 * Declares the synchronous remote-call contract for snapshots, environment variables, groups and
 * the navigation tree, and hands out the shared client proxy for it. Client code does not call
 * these methods directly. GWT.create in the nested App class builds a proxy typed as
 * ProcessAdminServiceAsync, and App points it at a fixed server path before returning it. Every
 * later call through App reuses that same proxy.
 */
package com.alvilin.processadmin.client.api;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;
import com.alvilin.gwtcommon.client.clientObjects.ComplexResult;
import com.alvilin.gwtcommon.client.clientObjects.Filter;
import com.alvilin.gwtcommon.client.clientObjects.Sorter;
import com.alvilin.processadmin.client.clientObjects.ClientEnvironmentVariable;
import com.alvilin.processadmin.client.clientObjects.ClientFolder;
import com.alvilin.processadmin.client.clientObjects.ClientInstalledSnapshot;
import com.alvilin.processadmin.client.clientObjects.ClientRoleBindingEntry;
import com.alvilin.processadmin.client.clientObjects.ClientSyncSnapshotPreview;

import java.util.List;

/**
 * Extending RemoteService marks this interface for GWT's RPC generator, so
 * ProcessAdminServiceAsync has to keep a matching method for each method here, with the same
 * parameters in the same order plus a trailing callback.
 */
public interface ProcessAdminService extends RemoteService {

   <T extends AbstractClientObject> ComplexResult<T> getData(T t, int start, int maxRecords, Filter filter,
                                                             Sorter sorter);

   void modifySnapshot(ClientInstalledSnapshot folder, SnapshotAction typeOfAction);

   ClientPrincipal getCurrentUser();

   Integer getUserListLimitFromExternalSecurityProvider();

   String getCurrentServerName();

   ClientFolder getNavTree();

   /**
    * Returns a <code>List</code> of all supported <code>ClientEnvironmentVariable</code> objects for a snapshot.
    *
    * @param snapshotID - of the snapshot
    * @return - <code>List</code> of <code>ClientEnvironmentVariable</code> objects.
    */
   List<ClientEnvironmentVariable> getEnvironmentVariables(String snapshotID);

   /**
    * Set the value of an environment variable.
    *
    * @param snapshotID  - of the snapshot
    * @param envVarRef   - reference of the environment variable
    * @param envVarValue - the value to be set
    */
   void setEnvironmentVariableValue(String snapshotID, String envVarRef, String envVarValue);

   ClientPrincipal createGroup(String name, String description);

   void deleteGroup(String id);

   void updateGroup(ClientPrincipal group);

   void addToGroup(List<ClientPrincipal> clientObjects, String groupId);

   void removeFromGroup(List<ClientPrincipal> clientObjects, String groupId);

   void removeSnapshot(ClientInstalledSnapshot targetId);
   /**
    * Migrates from one id to another.
    *
    * @param fromId - id to migrate from
    * @param toId   - id to migrate to
    */
   void migrate(String fromId, String toId);

   /**
    * The three booleans are independent, so any combination can be sent, including all false.
    */
   void syncSnapshotSettings(final String srcSnapshotId,
                              final String targetSnapshotId,
                              boolean syncEnvironmentVariables,
                              boolean syncParticipantGroups,
                              boolean syncEPVValues);
   ClientSyncSnapshotPreview getSyncSnapshotsPreview(String srcSnapshotId, String targetSnapshotId);

   void setExposed(String snapId, boolean exposed);

   boolean isOnlySnapInApp(ClientInstalledSnapshot clientSnap);


   boolean isAdmin();

   boolean sendTrackingDefinitions(String snapshotId);

   void refreshParticipantGroupMembers(ClientRoleBindingEntry client);

  /**
   * Holds one shared proxy for the whole client; ProcessAdminServiceWrapper calls getInstance on
   * every request rather than keeping its own reference.
   */
  class App {
      /**
       * Null until the first getInstance call, then kept in this static field and reused for as
       * long as the class stays loaded.
       */
      private static ProcessAdminServiceAsync ourInstance;

      public synchronized static ProcessAdminServiceAsync getInstance() {
         // Building the proxy once means GWT.create and the entry point setup run a single time,
         // not once per request.
         if (ourInstance == null) {
            // The generated proxy also implements ServiceDefTarget, which is what allows the cast
            // on the next line; the path set there is where every call made through App is sent,
            // so changing it redirects all of them.
            ourInstance = (ProcessAdminServiceAsync) GWT.create(ProcessAdminService.class);
            ((ServiceDefTarget) ourInstance).setServiceEntryPoint("/ProcessAdmin/ProcessAdmin/ProcessAdminService");
         }
         return ourInstance;
      }
   }



}
