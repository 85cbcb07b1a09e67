/*
 * Holds one BPD's name with its counts of running and failed instances, the rows listed under a
 * ClientInstalledSnapshot.
 */
package com.alvilin.processadmin.client.clientObjects;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;

import java.io.Serializable;

public class ClientSnapshotBPD extends AbstractClientObject implements Serializable {
    private String BPDName;
    private int instancesRunning;
    private int instancesFailed;

    public ClientSnapshotBPD() {
    }

    /**
     * The counts are stored as given; nothing checks them against each other or against zero.
     */
    public ClientSnapshotBPD(String BPDName, int instancesRunning, int instancesFailed) {
        this.BPDName = BPDName;
        this.instancesRunning = instancesRunning;
        this.instancesFailed = instancesFailed;
    }

    public String getBPDName() {
        return BPDName;
    }

    public void setBPDName(String BPDName) {
        this.BPDName = BPDName;
    }

    public int getInstancesRunning() {
        return instancesRunning;
    }

    public void setInstancesRunning(int instancesRunning) {
        this.instancesRunning = instancesRunning;
    }

    public int getInstancesFailed() {
        return instancesFailed;
    }

    public void setInstancesFailed(int instancesFailed) {
        this.instancesFailed = instancesFailed;
    }

    /**
     * The BPD name doubles as the id, so two entries with the same name share an id.
     */
    public String getId() {
        return BPDName;
    }
}
