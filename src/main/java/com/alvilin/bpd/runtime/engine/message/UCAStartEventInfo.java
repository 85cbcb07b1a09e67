/*
 * Extends the event description with what a start message event needs: a reference to the BPD,
 * built from a dependency path and BPD id, and the root versioning context. MessageRoutingCache
 * returns lists of these for start message events.
 */
package com.alvilin.bpd.runtime.engine.message;

import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

public class UCAStartEventInfo extends UCAEventInfo
{
    private final Reference<POType.BPD> bpdRef;
    private final VersioningContext rootVersioningContext;
    
    public UCAStartEventInfo(ID<POType.BpdEvent> eventId,
            VersioningContext rootVersioningContext, DependencyPath pathToBpd,
            ID<POType.BPD> bpdId, String flowObjectId, ID<POType.ProcessParameter> correlationParameterId)
    {
        super(eventId, flowObjectId, correlationParameterId);
        this.rootVersioningContext = rootVersioningContext;
        // Path and id are combined into one Reference here, and getBpdRef returns that same object
        // on every call.
        this.bpdRef = new Reference(pathToBpd, bpdId);
    }

    public Reference<POType.BPD> getBpdRef()
    {
        return bpdRef;
    }
    
    public VersioningContext getRootVersioningContext()
    {
        return rootVersioningContext;
    }
    
}
