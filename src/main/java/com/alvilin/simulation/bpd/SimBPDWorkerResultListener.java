package com.alvilin.simulation.bpd;

import com.alvilin.simulation.Token;

/**
 * This is the listener for any other object interested in the result of the work being done.  This would be the
 * gateway listening to a worker to get the result.
 *
 */
public interface SimBPDWorkerResultListener {

    /**
     * The worker calls this when it finishes, passing any derived data such as the chosen gateway
     * condition.
     */
    void workComplete(Token token, SimBPDWorkerResult simBPDWorkerResult);

}
