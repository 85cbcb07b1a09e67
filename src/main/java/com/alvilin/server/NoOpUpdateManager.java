/*
 * Ignores save and removal notices, and reports an up-to-date check as needed for every type and
 * load time.
 */
package com.alvilin.server;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

public class NoOpUpdateManager implements UpdateManager {

    @Override
    public void objectSaved(ID id) {
    }

    @Override
    public void objectRemoved(ID id) {
    }

    @Override
    public boolean isUpToDateCheckNeeded(POType type, long lastTimeLoadedFromServer) {
        return true;
    }
}
