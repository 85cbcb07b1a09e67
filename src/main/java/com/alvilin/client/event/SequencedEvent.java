package com.alvilin.client.event;

/**
 * An event that has a place in a sequence, so receivers can spot missed or reordered events.
 */
public abstract class SequencedEvent extends DistributedEvent
{
    private static final long serialVersionUID = 1L;

    /**
     * Final and set only in the constructor, so an event keeps one place in the sequence.
     */
    private final EventSequence sequence;

    /**
     * The sequence is stored as given; this constructor does not check it for null.
     */
    protected SequencedEvent(EventSequence sequence)
    {
        this.sequence = sequence;
    }

    public EventSequence getSequence()
    {
        return sequence;
    }
}
