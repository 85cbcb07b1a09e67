package com.alvilin.bpd.runtime.engine.message;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * Record of one event on a UCA: the BPD event id, the flow object id as a plain string, and the id
 * of the process parameter used for correlation. All fields are final and set only in the
 * constructor; it is the element type of the intermediate event lists in MessageRoutingCache.
 */
class UCAEventInfo
{
    private final ID<POType.BpdEvent> eventId;
    private final String flowObjectId;
    private final ID<POType.ProcessParameter> correlationParameterId;

    public UCAEventInfo(ID<POType.BpdEvent> eventId, String flowObjectId, ID<POType.ProcessParameter> correlationParameterId)
    {
        this.eventId = eventId;
        this.flowObjectId = flowObjectId;
        this.correlationParameterId = correlationParameterId;
    }

    public ID<POType.BpdEvent> getEventId()
    {
        return eventId;
    }

    public ID<POType.ProcessParameter> getCorrelationParameterId()
    {
        return correlationParameterId;
    }
    
    public String getFlowObjectId()
    {
        return flowObjectId;
    }

}
