package com.alvilin.bpd.component.flowcomponent.activity.model.eventembeddedbpdactivity;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImplementation;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * Interface for an activity implemented by an embedded process that an event starts (an event
 * sub-process of the same snapshot, referred to by id). Callers that walk the activities of a
 * diagram treat it like a sub-BPD activity.
 */
public interface BPDEventEmbeddedBpdActivity extends BPDActivityImplementation
{
   /**
    * @return the id of the embedded event process, or null if none is set
    */
   ID<POType.BPD> getEventEmbeddedProcessId();
}
