/*
 * Mirrors the synchronous service one method at a time in the form GWT RPC needs: each method
 * returns void and takes an extra trailing AsyncCallback that gets the result or the error once
 * the server replies. The proxy built by ProcessAdminService.App implements this interface, and so
 * does ProcessAdminServiceWrapper, so callers can hold either one through this type.
 */
package com.alvilin.processadmin.client.api;

import com.google.gwt.user.client.rpc.AsyncCallback;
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

public interface ProcessAdminServiceAsync {

   <T extends AbstractClientObject> void getData(T t, int start, int maxRecords, Filter filter, Sorter sorter,
                                                 AsyncCallback<ComplexResult<T>> asyncCallback);

   /**
    * The callback here is raw, so whatever the reply carries reaches onSuccess as an untyped
    * Object.
    */
   void modifySnapshot(ClientInstalledSnapshot clientInstalledSnapshot,
                         SnapshotAction typeOfAction,
                         AsyncCallback asyncCallback);

   void getCurrentUser(AsyncCallback<ClientPrincipal> asyncCallback);

   void getUserListLimitFromExternalSecurityProvider(AsyncCallback<Integer> asyncCallback);

   /**
    * Also a raw callback: the String declared by the synchronous getCurrentServerName arrives as
    * an Object that the caller has to cast.
    */
   void getCurrentServerName(AsyncCallback asyncCallback);

   void getNavTree(AsyncCallback<ClientFolder> asyncCallback);

   void getEnvironmentVariables(String snapshotID, AsyncCallback<List<ClientEnvironmentVariable>> asyncCallback);

   /**
    * A Void callback can only ever receive null in onSuccess; its call means the update finished
    * without error.
    */
   void setEnvironmentVariableValue(String snapshotID,
                                    String envVarRef,
                                    String envVarValue, AsyncCallback<Void> asyncCallback);

   void createGroup(String name, String description,
                              AsyncCallback<ClientPrincipal> asyncCallback);

   /**
    * Like the other group-changing calls, this one reports completion only, through
    * onSuccess(null).
    */
   void deleteGroup(String id, AsyncCallback<Void> asyncCallback);

   void updateGroup(ClientPrincipal group, AsyncCallback<Void> asyncCallback);
   void addToGroup(List<ClientPrincipal> clientObjects, String groupId,
                                  AsyncCallback<Void> asyncCallback);

   void removeFromGroup(List<ClientPrincipal> clientObjects, String groupId,
                                       AsyncCallback<Void> asyncCallback);


   /**
    * The flags must stay in this order to match the synchronous signature; the callback is raw, so
    * its onSuccess takes Object.
    */
   void syncSnapshotSettings(final String srcSnapshotId,
                              final String targetSnapshotId,
                              boolean syncEnvironmentVariables,
                              boolean syncParticipantGroups,
                              boolean syncEPVValues,
                              AsyncCallback asyncCallback);

   /**
    * Takes the source id first and the target id second, the same order syncSnapshotSettings uses.
    */
   void getSyncSnapshotsPreview(String srcSnapshotId, String targetSnapshotId,
                                AsyncCallback<ClientSyncSnapshotPreview> asyncCallback);

   void migrate(String fromId, String toId, AsyncCallback<Void> asyncCallback);

   void removeSnapshot(ClientInstalledSnapshot id, AsyncCallback<Void> asyncCallback);

   void setExposed(String snapId, boolean exposed, AsyncCallback<Void> asyncCallback);

   void isOnlySnapInApp(ClientInstalledSnapshot clientSnap, AsyncCallback<Boolean> asyncCallback);

   /**
    * The answer arrives as a boxed Boolean, so a null from the server reaches onSuccess as null
    * rather than as false.
    */
   void isAdmin(AsyncCallback<Boolean> async);

   void sendTrackingDefinitions(String snapshotId,
                              AsyncCallback<Boolean> async);

   void refreshParticipantGroupMembers(ClientRoleBindingEntry clientRoleBindingEntry, AsyncCallback<Void> asyncCallback);
}
