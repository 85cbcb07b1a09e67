package com.alvilin.bpd.component.flowcomponent.activity.model.embeddedbpdactivity;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImplementation;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * Interface for an activity implemented by a process embedded in the diagram (a BPD of the same
 * snapshot, referred to by id). Callers that walk the activities of a diagram treat it like a
 * sub-BPD activity.
 */
public interface BPDEmbeddedBpdActivity extends BPDActivityImplementation
{
   /**
    * @return the id of the embedded process, or null if none is set
    */
   ID<POType.BPD> getEmbeddedProcessId();
}
