/*
 * Carries one functional task ID and the tracking point IDs for that task as a serializable
 * payload; the constructor stores both references and the getters hand back those same references,
 * with no copy made.
 */
package com.alvilin.server.tracking.postloadcalculation;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;
import java.util.List;

/**
 * Message which triggers a PostLoadCalculationStrategy.
 *
 */
public class PostLoadCalculationMessage implements Serializable {
    /**
     * Derived from the String hash of the class name, which the language specifies, so it stays
     * the same across builds until the class is renamed or moved.
     */
    private static final long serialVersionUID = PostLoadCalculationMessage.class.getName().hashCode();

    private ID<POType.Perf.Task> functionalTaskId;
    private List<ID<POType.Perf.TrackingPoint>> trackingPointIds;

    public PostLoadCalculationMessage(ID<POType.Perf.Task> functionalTaskId,
                                      List<ID<POType.Perf.TrackingPoint>> trackingPointIds) {
        this.functionalTaskId = functionalTaskId;
        this.trackingPointIds = trackingPointIds;
    }

    public ID<POType.Perf.Task> getFunctionalTaskId() {
        return functionalTaskId;
    }

    public List<ID<POType.Perf.TrackingPoint>> getTrackingPointIds() {
        return trackingPointIds;
    }
}
