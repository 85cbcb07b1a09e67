/*
 * Takes save and removal notices by ID, and decides per type whether an up-to-date check is
 * needed.
 */
package com.alvilin.server;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

public interface UpdateManager {
    
    void objectSaved(ID<POType<?>> id);

    void objectRemoved(ID<POType<?>> id);


    boolean isUpToDateCheckNeeded(POType<?> type, long lastTimeLoadedFromServer);
}
