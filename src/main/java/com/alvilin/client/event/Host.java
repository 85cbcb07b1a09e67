package com.alvilin.client.event;

/**
 * What a SequencedStateDeltaManager needs from the code that owns the state it tracks.
 *
 * @param <C> type of the context the events belong to
 * @param <E> type of the events
 */
public interface Host<C, E extends SequencedEvent>
{
    /**
     * @return the context event belongs to
     */
    C getContext(E event);

    /**
     * Applies one event to the host's state.
     */
    void applyDeltaEvent(E event) throws Exception;

    /**
     * An event arrived for another context than the tracked one.
     */
    void eventFromWrongContext(E event) throws Exception;

    /**
     * @return the event of context with sequence number sequence, fetched from the source
     */
    E getMissedEvent(C context, Long sequence) throws Exception;

    /**
     * Reloads the full state of context.
     *
     * @return the sequence the reloaded state is at
     */
    EventSequence requestReset(C context) throws Exception;

    /**
     * Asks for the event source (e.g. the topic connection) to be reset.
     */
    void requestEventSourceReset() throws Exception;

    /**
     * The manager's state or its ready events changed.
     */
    void stateUpdated();
}
