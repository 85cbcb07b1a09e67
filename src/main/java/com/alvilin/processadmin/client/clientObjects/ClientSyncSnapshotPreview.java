/*
 * Bundles three string-keyed maps for a snapshot sync preview: environment variables, participant
 * groups and EPVs, each null until set. Unlike the other client objects here it does not extend
 * AbstractClientObject and has no id.
 */
package com.alvilin.processadmin.client.clientObjects;

import java.io.Serializable;
import java.util.Map;

public class ClientSyncSnapshotPreview implements Serializable {

    private Map<String, ClientEnvironmentVariable> clientEnvironmentVariables;
    private Map<String, ClientParticipantGroup> clientParticipantGroups;
    private Map<String, ClientEPV> clientEPVValues;

    public Map<String, ClientEnvironmentVariable> getClientEnvironmentVariables() {
        return clientEnvironmentVariables;
    }

    public void setClientEnvironmentVariables(Map<String, ClientEnvironmentVariable> clientEnvironmentVariables) {
        this.clientEnvironmentVariables = clientEnvironmentVariables;
    }

    public Map<String, ClientParticipantGroup> getClientParticipantGroups() {
        return clientParticipantGroups;
    }

    public void setClientParticipantGroups(Map<String, ClientParticipantGroup> clientParticipantGroups) {
        this.clientParticipantGroups = clientParticipantGroups;
    }

    public Map<String, ClientEPV> getClientEPVValues() {
        return clientEPVValues;
    }

    /**
     * The setter is named setClientEPVs while the getter is getClientEPVValues; both use the
     * clientEPVValues field.
     */
    public void setClientEPVs(Map<String, ClientEPV> clientEPVValues) {
        this.clientEPVValues = clientEPVValues;
    }
}
