package com.alvilin.client.event;

import java.util.List;

/**
 * Keeps a stream of sequenced delta events in order for a host: events are received possibly out
 * of order, handed out in order once contiguous, and missed events are fetched or a full reset is
 * requested when the stream cannot be repaired.
 *
 * @param <C> type of the context the events belong to
 * @param <E> type of the events
 */
public interface SequencedStateDeltaManager<C, E extends SequencedEvent>
{
    String getName();

    void pauseAsyncNotification();

    void resumeAsyncNotification();

    /**
     * The no-argument reset takes no context or sequence; the overload below is given both.
     */
    void reset();

    void reset(C context, EventSequence sequence);

    void eventReceived(E event);

    void hintLatestEventSeqeuence(C context, EventSequence latestEventSequence);

    void markBroken();

    /**
     * This timeout is a long, while the config timeouts are int milliseconds.
     */
    List<E> peekUnprocessedEventsUpTo(C context, EventSequence upTo, long timeout);

    void markUnprocessedEventApplied(E event);

    State getState();
}
