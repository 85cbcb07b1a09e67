/*
 * Adapts the GWT RPC proxy to the asynchronous interface it implements, routing each call through
 * a TWCallbackCommand instead of handing the caller's callback straight to the proxy. Each method
 * builds an anonymous command whose execute issues the matching proxy call with the command itself
 * as the callback, then runs execute at once. When a reply comes back, the command's onSuccess
 * passes the result to the caller's callback and handleFailure passes an error on; both steps are
 * skipped when the caller gave null. No state is kept here, and the proxy is fetched from
 * ProcessAdminService.App on each call.
 */
package com.alvilin.processadmin.client.api;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.alvilin.gwtcommon.client.TWCallbackCommand;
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

// this class uses the TWCallbackCommand implementation
public class ProcessAdminServiceWrapper implements ProcessAdminServiceAsync {

    /**
     * Fetched again inside each execute rather than cached in a field; App.getInstance builds the
     * proxy on first use and returns that same one afterwards, so later calls cost only a
     * synchronized null check.
     */
    private ProcessAdminServiceAsync getService() {
        return ProcessAdminService.App.getInstance();
    }


    /**
     * Sets the pattern every method below follows: the arguments are final parameters so the
     * anonymous command can still read them when execute runs. The list and the group id go out
     * unchanged, and nothing here stops an empty list from being sent.
     */
    public void addToGroup(final List<ClientPrincipal> principals, final String groupId, final AsyncCallback<Void> callback) {
        // The type argument has to match the proxy callback's type, because the command itself is
        // passed as that callback; here it is Void, so the caller's onSuccess receives null.
        TWCallbackCommand<Void> command = new TWCallbackCommand<Void>() {
            public void execute() {
                // Passing this makes the server's reply land in the overrides below rather than
                // going straight to the caller's callback.
                getService().addToGroup(principals, groupId, this);
            }

            // A null callback is allowed and turns the call into fire-and-forget: the result is
            // dropped without any error.
            public void onSuccess(Void aBoolean) {
                if (callback != null) callback.onSuccess(aBoolean);
            }

            // Overrides TWCallbackCommand's handleFailure hook, not AsyncCallback.onFailure, which
            // keeps whatever behaviour TWCallbackCommand gives it; the caller's onFailure sees an
            // error only when that path reaches this method.
            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        // Runs immediately, so the request goes out before this method returns and the reply comes
        // back later through the command.
        command.execute();
    }

    /**
     * Unlike the other group calls, this one returns a value: the created ClientPrincipal from the
     * server is forwarded to the caller as is.
     */
    public void createGroup(final String name, final String description, final AsyncCallback<ClientPrincipal> callback) {
        TWCallbackCommand<ClientPrincipal> command = new TWCallbackCommand<ClientPrincipal>() {
            public void execute() {
                getService().createGroup(name, description, this);
            }

            public void onSuccess(ClientPrincipal aBoolean) {
                if (callback != null) callback.onSuccess(aBoolean);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * Deletes by id alone, and success reaches the caller as onSuccess(null).
     */
    public void deleteGroup(final String id, final AsyncCallback<Void> callback) {
        TWCallbackCommand<Void> command = new TWCallbackCommand<Void>() {
            public void execute() {
                getService().deleteGroup(id, this);
            }

            public void onSuccess(Void aBoolean) {
                if (callback != null) callback.onSuccess(aBoolean);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * Sends the whole ClientPrincipal rather than an id; completion arrives as onSuccess(null).
     */
    public void updateGroup(final ClientPrincipal group, final AsyncCallback<Void> callback) {
        TWCallbackCommand<Void> command = new TWCallbackCommand<Void>() {
            public void execute() {
                getService().updateGroup(group, this);
            }

            public void onSuccess(Void aBoolean) {
                if (callback != null) callback.onSuccess(aBoolean);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * The caller's callback is raw, so the command is typed Object, and the server name reaches
     * the caller as an Object that it must cast to String.
     */
    public void getCurrentServerName(final AsyncCallback callback) {
        TWCallbackCommand<Object> command = new TWCallbackCommand<Object>() {
            public void execute() {
                getService().getCurrentServerName(this);
            }

            public void onSuccess(Object aString) {
                if (callback != null) callback.onSuccess(aString);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * Sends no arguments; the ClientPrincipal the server returns is forwarded unchanged.
     */
    public void getCurrentUser(final AsyncCallback<ClientPrincipal> callback) {
        TWCallbackCommand<ClientPrincipal> command = new TWCallbackCommand<ClientPrincipal>() {
            public void execute() {
                getService().getCurrentUser(this);
            }

            public void onSuccess(ClientPrincipal aString) {
                if (callback != null) callback.onSuccess(aString);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * The limit stays a boxed Integer all the way through, so a null from the server reaches the
     * caller as null instead of being unboxed here.
     */
    public void getUserListLimitFromExternalSecurityProvider(final AsyncCallback<Integer> callback) {
        TWCallbackCommand<Integer> command = new TWCallbackCommand<Integer>() {
            public void execute() {
                getService().getUserListLimitFromExternalSecurityProvider(this);
            }

            public void onSuccess(Integer aString) {
                if (callback != null) callback.onSuccess(aString);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * The type variable T links the sample object t to the result, so a call made with a T yields
     * a ComplexResult<T>. start and maxRecords go out exactly as given, for example 40 and 20 stay
     * 40 and 20, and this class checks no bounds on them.
     */
    public <T extends AbstractClientObject> void getData(final T t, final int start, final int maxRecords, final Filter filter, final Sorter sorter, final AsyncCallback<ComplexResult<T>> callback) {
        TWCallbackCommand<ComplexResult<T>> command = new TWCallbackCommand<ComplexResult<T>>() {
            public void execute() {
                getService().getData(t, start, maxRecords, filter, sorter, this);
            }

            public void onSuccess(ComplexResult<T> aString) {
                if (callback != null) callback.onSuccess(aString);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * Asks for the variables of one snapshot id; the list the proxy delivers is passed to the
     * caller without being touched.
     */
    public void getEnvironmentVariables(final String snapshotID, final AsyncCallback<List<ClientEnvironmentVariable>> callback) {
        TWCallbackCommand<List<ClientEnvironmentVariable>> command = new TWCallbackCommand<List<ClientEnvironmentVariable>>() {
            public void execute() {
                getService().getEnvironmentVariables(snapshotID, this);
            }

            public void onSuccess(List<ClientEnvironmentVariable> aString) {
                if (callback != null) callback.onSuccess(aString);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * The whole navigation tree arrives as a single root ClientFolder in one reply.
     */
    public void getNavTree(final AsyncCallback<ClientFolder> callback) {
        TWCallbackCommand<ClientFolder> command = new TWCallbackCommand<ClientFolder>() {
            public void execute() {
                getService().getNavTree(this);
            }

            public void onSuccess(ClientFolder aString) {
                if (callback != null) callback.onSuccess(aString);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * The source id comes first and the target id second, in the same order syncSnapshotSettings
     * takes them.
     */
    public void getSyncSnapshotsPreview(final String srcSnapshotId, final String targetSnapshotId, final AsyncCallback<ClientSyncSnapshotPreview> callback) {
        TWCallbackCommand<ClientSyncSnapshotPreview> command = new TWCallbackCommand<ClientSyncSnapshotPreview>() {
            public void execute() {
                getService().getSyncSnapshotsPreview(srcSnapshotId, targetSnapshotId, this);
            }

            public void onSuccess(ClientSyncSnapshotPreview aString) {
                if (callback != null) callback.onSuccess(aString);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * Sends the whole ClientInstalledSnapshot object, which the synchronous interface receives
     * under the parameter name targetId.
     */
    public void removeSnapshot(final ClientInstalledSnapshot snapshot, final AsyncCallback<Void> callback) {
        TWCallbackCommand<Void> command = new TWCallbackCommand<Void>() {
            public void execute() {
                getService().removeSnapshot(snapshot, this);
            }

            public void onSuccess(Void aString) {
                if (callback != null) callback.onSuccess(aString);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * Argument order matters: from is sent as fromId and to as toId, so swapping them swaps the
     * two roles.
     */
    public void migrate(final String from, final String to, final AsyncCallback<Void> callback) {
        TWCallbackCommand<Void> command = new TWCallbackCommand<Void>() {
            public void execute() {
                getService().migrate(from, to, this);
            }

            public void onSuccess(Void aString) {
                if (callback != null) callback.onSuccess(aString);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * The SnapshotAction value travels over RPC along with the snapshot; because the callback is
     * raw, the command is typed Object to fit it.
     */
    public void modifySnapshot(final ClientInstalledSnapshot snapshot, final SnapshotAction typeOfAction, final AsyncCallback callback) {
        TWCallbackCommand<Object> command = new TWCallbackCommand<Object>() {
            public void execute() {
                getService().modifySnapshot(snapshot, typeOfAction, this);
            }

            public void onSuccess(Object aString) {
                if (callback != null) callback.onSuccess(aString);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * Takes the same arguments as addToGroup in the same order, and completion arrives as
     * onSuccess(null).
     */
    public void removeFromGroup(final List<ClientPrincipal> principals, final String groupId, final AsyncCallback<Void> callback) {
        TWCallbackCommand<Void> command = new TWCallbackCommand<Void>() {
            public void execute() {
                getService().removeFromGroup(principals, groupId, this);
            }

            public void onSuccess(Void aBoolean) {
                if (callback != null) callback.onSuccess(aBoolean);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * All three strings are forwarded as given; this method filters out neither null nor empty
     * values.
     */
    public void setEnvironmentVariableValue(final String snapshotID, final String envVarRef, final String envVarValue, final AsyncCallback<Void> callback) {
        TWCallbackCommand<Void> command = new TWCallbackCommand<Void>() {
            public void execute() {
                getService().setEnvironmentVariableValue(snapshotID, envVarRef, envVarValue, this);
            }

            public void onSuccess(Void aBoolean) {
                if (callback != null) callback.onSuccess(aBoolean);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * The booleans are forwarded in the order environment variables, participant groups, EPV
     * values, as the parameter names read; for example true, false, true sets only the first and
     * third. The raw callback is why the command is typed Object.
     */
    public void syncSnapshotSettings(final String srcSnapshotId, final String targetSnapshotId, final boolean syncEnvironmentVariables, final boolean syncParticipantGroups, final boolean syncEPVValues, final AsyncCallback callback) {
        TWCallbackCommand<Object> command = new TWCallbackCommand<Object>() {
            public void execute() {
                getService().syncSnapshotSettings(srcSnapshotId, targetSnapshotId, syncEnvironmentVariables, syncParticipantGroups, syncEPVValues, this);
            }
            public void onSuccess(Object aObject) {
                if (callback != null) callback.onSuccess(aObject);
            }
            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * externalFavoriteId is sent as the snapId argument of the service call.
     */
    public void setExposed(final String externalFavoriteId, final boolean exposed, final AsyncCallback<Void> callback) {
        TWCallbackCommand<Void> command = new TWCallbackCommand<Void>() {
            public void execute() {
                getService().setExposed(externalFavoriteId, exposed, this);
            }

            public void onSuccess(Void aObject) {
                if (callback != null) callback.onSuccess(aObject);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * The Boolean reply comes back boxed and is passed on without unboxing, so null stays null.
     */
    public void isOnlySnapInApp(final ClientInstalledSnapshot clientSnap, final AsyncCallback<Boolean> callback) {
        TWCallbackCommand<Boolean> command = new TWCallbackCommand<Boolean>() {
            public void execute() {
                getService().isOnlySnapInApp(clientSnap, this);
            }

            public void onSuccess(Boolean aObject) {
                if (callback != null) callback.onSuccess(aObject);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }


    /**
     * Needs no input besides the callback; the answer is the server's Boolean, forwarded as is.
     */
    public void isAdmin(final AsyncCallback<Boolean> callback) {
        TWCallbackCommand<Boolean> command = new TWCallbackCommand<Boolean>() {
            public void execute() {
                getService().isAdmin(this);
            }

            public void onSuccess(Boolean aObject) {
                if (callback != null) callback.onSuccess(aObject);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }


    /**
     * The server's Boolean reply is forwarded unchanged, and a failure takes the same
     * handleFailure path as every other call.
     */
    public void sendTrackingDefinitions(final String snapshotId,
                                        final AsyncCallback<Boolean> callback) {
        TWCallbackCommand<Boolean> command = new TWCallbackCommand<Boolean>() {
            public void execute() {
                getService().sendTrackingDefinitions(snapshotId, this);
            }

            public void onSuccess(Boolean aObject) {
                if (callback != null) callback.onSuccess(aObject);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }

    /**
     * Sends the whole ClientRoleBindingEntry object; completion reaches the caller as
     * onSuccess(null).
     */
    public void refreshParticipantGroupMembers(final ClientRoleBindingEntry clientObject, final AsyncCallback<Void> callback) {

        TWCallbackCommand<Void> command = new TWCallbackCommand<Void>() {
            public void execute() {
                getService().refreshParticipantGroupMembers(clientObject, this);
            }

            public void onSuccess(Void anObject) {
                if (callback != null) callback.onSuccess(anObject);
            }

            public void handleFailure(Throwable caught) {
                if (callback != null) callback.onFailure(caught);
            }
        };
        command.execute();
    }
}
