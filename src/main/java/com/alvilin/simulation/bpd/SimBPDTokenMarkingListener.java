package com.alvilin.simulation.bpd;

/**
 * This callback is for any object interested in updates to a particular token's marking.  The marking
 * could become of interest when a SubProcess merges/copies/moves tokens between super and sub process.  Then
 * the SubProcess's worker needs to know when the token has been updated for sync purposes in cancel.
 *
 */
public interface SimBPDTokenMarkingListener {
    /**
     * this callback will be set by the SimBPD for when the marking of the token it is listening to might have changed
     */
    void markingMayHaveChanged();
}
