package com.alvilin.server.tracking.postloadcalculation;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;
import java.util.List;

/**
 * Message which triggers a PostLoadCalculationStrategy for several functional tasks.
 * Format is a list of pairs.  Each pair has a functional task
 * as one element and a list of tracking point IDs for that functional task as the other element.
 *
 */
public class BulkPostLoadCalculationMessage implements Serializable {
    /**
     * Fixed so that serialized messages still waiting on a queue stay readable after this class is
     * rebuilt.
     */
    private static final long serialVersionUID = 5674656267004793616L;

    /**
     * Entries keep the order they were added in, and the same functional task may appear more than
     * once.
     */
    private List<Pair<ID<POType.Perf.Task>, List<ID<POType.Perf.TrackingPoint>>>> messages =
            CollectionsFactory.newArrayList();

    public void addMessage(ID<POType.Perf.Task> functionalTaskId, List<ID<POType.Perf.TrackingPoint>> trackingPointIds) {
        // The list of tracking point IDs is stored as given, so later changes by the caller show
        // up in the message.
        messages.add(Pair.create(functionalTaskId, trackingPointIds));
    }

    public List<Pair<ID<POType.Perf.Task>, List<ID<POType.Perf.TrackingPoint>>>> getMessages() {
        // Returns the live list; adding to it changes what this message will carry when it is
        // serialized.
        return messages;
    }
}
